/*
 * Reads the published version page from the update server and downloads firmware images, checking
 * each against a companion .md5 file. setUrlFactory must be called before fetchVersion or
 * download, or they throw. fetchVersion runs asynchronously through Retrofit's enqueue. download
 * makes blocking calls on a new thread and posts its result back through the Handler.
 * fetchFirmware starts the normal and recovery downloads together and keeps their results in
 * shared fields until notifyIfReady sees both and builds one DownloadPlan.
 */
package app.firmware.download;

import android.os.Handler;

import app.firmware.download.naming.FirmwareFileNamer;
import app.firmware.download.url.UrlFactory;

import okhttp3.ResponseBody;

import it.obridex.ROJPCSW1.core.updates.UpdateServerService;
import it.obridex.ROJPCSW1.model2.BootType;
import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.model2.VersionNumber;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FirmwareFetcher {

    public interface FirmwareCallback {
        void onResult(DownloadPlan plan);
    }

    public interface VersionCallback {
        void onVersion(VersionResult result);
    }

    public interface DownloadCallback {
        void onDownload(DownloadResult result);
    }

    private final UpdateServerService server;
    private final Handler handler;
    private final Md5Calculator md5Calculator;

    private UrlFactory urlFactory;

    /**
     * Results of the current fetchFirmware run; each stays null until its download reports, and
     * both are reset at the start of every run.
     */
    private DownloadResult normalResult;
    private DownloadResult recoveryResult;
    /**
     * Holds the callback of the latest fetchFirmware call; a second call before the first finishes
     * replaces it.
     */
    private FirmwareCallback callback;

    public FirmwareFetcher(UpdateServerService server, Handler handler, Md5Calculator md5Calculator) {
        this.server = server;
        this.handler = handler;
        this.md5Calculator = md5Calculator;
    }

    /**
     * Returns null both when the page has no DMD element and when its text is not a valid
     * VersionNumber, so the DMD version is optional and its absence does not fail the fetch.
     */
    private VersionNumber parseDmd(Document doc) {
        String dmdString = findText(doc, "DMD");

        if (dmdString == null) {
            return null;
        }

        try {
           return new VersionNumber(dmdString);

        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns null when reading the body throws; onResponse reports that null as a network error.
     */
    private String readBody(ResponseBody responseBody) {
        String result;

        try {
            result = responseBody.string();

        } catch (IOException e) {
            result = null;
        }

        return result;
    }

    /**
     * Looks up the element by its id attribute and returns its trimmed text, or null when the page
     * has no such element.
     */
    private String findText(Document doc, String id) {
        Element element = doc.getElementById(id);

        if (element != null) {
            return element.text().trim();

        } else {
            return null;
        }
    }

    // Reports only once both the normal and the recovery download have finished
    private void notifyIfReady() {
        // The first download to finish returns here; the second one finds both fields set and
        // builds the plan.
        if (normalResult == null || recoveryResult == null) {
            return;
        }

        DownloadPlan result;

        if (normalResult.hasFile() && recoveryResult.hasFile()) {
            result = new DownloadPlan(new DownloadPlan.ImagePair(normalResult.getFile().content, recoveryResult.getFile().content), null);

        } else if (normalResult.hasFile() && !recoveryResult.hasFile()) {
            result = new DownloadPlan(null, recoveryResult.getError());

        } else if (!normalResult.hasFile() && recoveryResult.hasFile()) {
            result = new DownloadPlan(null, normalResult.getError());

        } else {
            result = new DownloadPlan(null, normalResult.getError());
        }

        // Both download callbacks are posted through the same Handler, so the two fields are set
        // one after the other on its thread.
        callback.onResult(result);
    }

    public void fetchVersion(VersionCallback versionCallback) {
        if (urlFactory == null) {
            throw new RuntimeException("Uri Factory must be defined to use getVersion");
        }

        URL versionUrl = urlFactory.versionUrl();

        retrofit2.Call<ResponseBody> call = server.getVersion(versionUrl.toExternalForm());

        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A non-success HTTP status is reported as a parsing error, not as a network
                // error.
                if (!response.isSuccessful()) {
                    versionCallback.onVersion(new VersionResult(null, VersionResult.VersionError.parsing));
                    return;
                }

                String body = readBody(response.body());
                if (body == null) {
                    versionCallback.onVersion(new VersionResult(null, VersionResult.VersionError.network));
                    return;
                }

                // The PCS element is required on the page, while the DMD element is optional.
                Document doc = Jsoup.parse( body );

                String pcsStr = findText(doc, "PCS");
                if (pcsStr == null) {
                    versionCallback.onVersion(new VersionResult(null, VersionResult.VersionError.parsing));
                    return;
                }

                PcsVersion pcs = new PcsVersion(pcsStr);
                VersionNumber dmd = parseDmd(doc);

                // dmd may be null here when the page had no usable DMD value.
                VersionResult result = new VersionResult(new VersionResult.VersionInfo(pcs, dmd), null);
                versionCallback.onVersion(result);
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
                // Retrofit calls this when the server could not be reached or the call failed, so
                // it is reported as a network error.
                versionCallback.onVersion(new VersionResult(null, VersionResult.VersionError.network));
            }
        });
    }

    public void setUrlFactory(UrlFactory urlFactory) {
        this.urlFactory = urlFactory;
    }

    /**
     * Names both images from the same PCS version, one per boot type, and starts the two downloads
     * in parallel; the plan arrives on the Handler's thread.
     */
    public void fetchFirmware(PcsVersion pcsVersion, FirmwareCallback firmwareCallback) {
        // Clearing both results first keeps a result left from an earlier run from completing this
        // one early.
        normalResult =  null;
        recoveryResult = null;

        callback = firmwareCallback;

        FirmwareFileNamer normalNamer = new FirmwareFileNamer(BootType.normal);
        FirmwareFileNamer recoveryNamer = new FirmwareFileNamer(BootType.recovery);

        String normalFile = normalNamer.fileName(pcsVersion);
        String recoveryFile = recoveryNamer.fileName(pcsVersion);

        download(normalFile, result -> {
            normalResult = result;
            notifyIfReady();
        });

        download(recoveryFile, result -> {
            recoveryResult = result;
            notifyIfReady();
        });
    }

    /**
     * Downloads the file and then its .md5 file on a fresh thread, compares the computed MD5 with
     * the trimmed .md5 text, and posts exactly one result to the Handler.
     */
    public void download(final String fileName, final DownloadCallback callback) {
        if (urlFactory == null) {
            throw new RuntimeException("Uri Factory must be defined to use download");
        }

        // The URLs are built on the calling thread, so a missing factory throws to the caller and
        // not inside the worker thread.
        final URL fileUrl = urlFactory.fileUrl(fileName);
        final URL md5Url = urlFactory.md5Url(fileName);

        Runnable runnable = () -> {
            try {
                retrofit2.Response<ResponseBody> fileResponse = server.downloadFile(fileUrl.toExternalForm()).execute();
                retrofit2.Response<ResponseBody> md5Response = server.downloadFile(md5Url.toExternalForm()).execute();

                // If either request returns a non-success status, the result is notFound.
                if (fileResponse.isSuccessful() && md5Response.isSuccessful()) {
                    byte[] fileBytes = fileResponse.body().bytes();
                    String expectedMd5 = md5Response.body().string().trim();

                    String md5 = md5Calculator.digest(fileBytes);

                    // A null digest counts as a mismatch. The comparison is an exact string match,
                    // so case and format must agree with the .md5 text.
                    if ((md5 == null) || !md5.equals(expectedMd5)) {

                        handler.post(() -> callback.onDownload(new DownloadResult(null, DownloadResult.DownloadError.md5NotMatching)));

                    } else {

                        handler.post(() -> callback.onDownload(new DownloadResult(new DownloadResult.DownloadedFile(fileName, fileBytes), null)));

                    }

                } else {

                    handler.post(() -> callback.onDownload(new DownloadResult(null, DownloadResult.DownloadError.notFound)));

                }

            } catch (IOException e) {

                // An IOException from either request or from reading either body becomes
                // networkConnection.
                handler.post(() -> callback.onDownload(new DownloadResult(null, DownloadResult.DownloadError.networkConnection)));

            }
        };

        // Each call starts its own thread, so fetchFirmware runs two downloads at once.
        new Thread(runnable).start();
    }
}
