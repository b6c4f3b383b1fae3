/*
 * Runs a real ServerWebservice poll through Retrofit over an OkHttp interceptor, so no network is
 * used. Requests for /param.html get the next queued page, and every other path gets the device
 * info page. Callbacks are posted to the main looper and run only while Host.runUntil idles it. A
 * listener proxy records each CAN call, and each three-argument update, as one line of text so
 * tests can compare whole sequences. pollAll waits until the queue is drained and the expected
 * number of CAN updates has arrived.
 */
package it.obridex.ROJPCSW1.core.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.Host;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.machine.mode.AppModeStore;
import it.obridex.ROJPCSW1.model2.BootResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * How the poll reads param.html. Each poll is answered with the next queued page, and with a page
 * without the link once the queue is empty (such a poll reaches no listener).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerWebserviceTest {

    private final Queue<String> pages = new ConcurrentLinkedQueue<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * Info page served for every path but /param.html; a test may replace it before start.
     */
    private String device = "<p id=j_SW_Get>N.1.5_A.3.2</p><p id=j_SW_Type>Normal</p><p id=j_CRC_Rec>CRC_OK</p>";

    private static String page(String sdo, String can) {
        return "<p id=j_SDO_Get>" + sdo + "</p><p id=j_LNK_Get>WiFiLink</p><p id=j_CAN_Get>" + can + "</p>";
    }

    private ServerWebservice start() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // An empty queue gives an empty body, which per the class comment reaches no listener.
            String body = !chain.request().url().encodedPath().equals("/param.html") ? device
                    : pages.isEmpty() ? "" : pages.poll();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(MediaType.get("text/html"), body)).build();
        }).build();
        ServerService service = new Retrofit.Builder().baseUrl("http://device.test/").client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(ServerService.class);
        ServerWebservice machine = new ServerWebservice(service);
        Context context = RuntimeEnvironment.getApplication();
        machine.setParams(new JSONObject(FormatUtils.readRawResource(context, R.raw.sdo_list)));
        machine.setWorkMode(new AppModeStore(context));
        // Keeps the indicator state and records the CAN and parameter updates
        machine.setListener((WebserviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebserviceListener.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("onWifiLinkChange")) {
                        // Answers with its own argument rather than null.
                        return args[0];
                    }
                    if (name.startsWith("onCan") || (name.endsWith("Update") && args.length == 3)) {
                        // Each line is the method name plus up to four arguments as text, leaving
                        // out those that print starting with "{", e.g. "onDensityUpdate true
                        // 1500".
                        calls.add(name + " " + Arrays.stream(args).limit(4).map(String::valueOf)
                                .filter(a -> !a.startsWith("{")).collect(Collectors.joining(" ")));
                    }
                    return null;
                }));
        machine.startPolling(true);
        return machine;
    }

    private void pollAll(int canUpdates) {
        // Waits up to 10 s for an empty queue and exactly canUpdates recorded CAN calls.
        assertTrue(Host.runUntil(() -> pages.isEmpty()
                && calls.stream().filter(c -> c.startsWith("onCan")).count() == canUpdates, 10000));
    }

    @Test
    public void pollReadsDeclaredCompleteGroupsAndTheCanState() throws Exception {
        // Declares 1 of 2 groups; 1 complete group of 9 declared; none; a state neither on nor off
        pages.add(page("2000_10_1500_0_2000_1_77_0_1", "on_15"));
        pages.add(page("2000_1_77_0_2000_10_9", "off_3"));
        pages.add(page("0", "on_12"));
        pages.add(page("0", "xx_11"));
        ServerWebservice machine = start();
        pollAll(4);
        // Per the assertions: the first page yields CAN on 15 and density 1500, the second CAN off
        // 3 and quantity 77, and "0" yields only the CAN update. "xx_11" is reported as on with
        // 11.
        assertEquals(Arrays.asList("onCanParameterUpdate true 15 0 0", "onDensityUpdate true 1500",
                "onCanParameterUpdate false 3 0 0", "onQuantityUpdate false 77",
                "onCanParameterUpdate true 12 0 0", "onCanParameterUpdate true 11 0 0"), calls);
        // The polls leave the machine active.
        assertTrue(machine.isActive());
    }

    @Test
    public void errorAndWarningWhileOnAreCountedForTheNextNineEntries() throws Exception {
        // An error while on starts the alarm counter at 1, a warning the warning counter; each later
        // entry while on adds 1, 10 wraps to 0
        String sevenOk = String.join("", Collections.nCopies(7, "2000_10_1500_0_"));
        pages.add(page("2000_10_1500_2_2000_1_77_1_2", "on_15"));
        pages.add(page("2000_10_1500_2_1", "off_15"));
        pages.add(page(sevenOk + "7", "on_15"));
        pages.add(page("2000_10_1500_0_1", "on_15"));
        pages.add(page("0", "on_15"));
        start();
        pollAll(5);
        // The last two numbers are the two counters, each shown one page late. The first page's
        // error and warning give 2 and 1 on the second page. The off page adds nothing, so the
        // third page still shows 2 and 1. Seven entries while on add 7, giving 9 and 8. One more
        // entry makes 10, which wraps to 0, and 9.
        assertEquals(Arrays.asList("onCanParameterUpdate true 15 0 0", "onCanParameterUpdate false 15 2 1",
                "onCanParameterUpdate true 15 2 1", "onCanParameterUpdate true 15 9 8",
                "onCanParameterUpdate true 15 0 9"),
                calls.stream().filter(c -> c.startsWith("onCan")).collect(Collectors.toList()));
    }

    @Test
    public void infoPageWithoutSoftwareTypeGivesEmptyStatus() throws Exception {
        // An info page with no j_SW_Type.
        device = "<p id=j_SW_Get>N.1.5_A.3.2</p><p id=j_CRC_Rec>CRC_KO</p>";
        ServerWebservice machine = start();
        List<BootResult> results = new ArrayList<>();
        // The status is asked for only after the info page has been read.
        assertTrue(Host.runUntil(() -> machine.getVersionInfo() != null, 5000));
        machine.fetchFirmwareStatus(results::add);
        assertTrue(Host.runUntil(() -> !results.isEmpty(), 5000));
        // Without a software type the status has no recovery type.
        assertNull(results.get(0).getRecoveryType());
    }
}
