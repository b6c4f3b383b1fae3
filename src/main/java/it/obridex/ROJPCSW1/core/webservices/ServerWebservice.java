/*
 * Drives a device's web server through Retrofit form posts and parsed HTML replies, in two phases.
 * startSync reads the software and firmware versions and filters the parameter table by the
 * resulting protocol. It then sends four fixed requests plus one per parameter on a background
 * thread, and once every expected reply has arrived, polling turns true and a 250 ms Handler loop
 * starts. Each poll reads the on/off state and the per-parameter values and statuses, and pushes
 * them to the listener, partly by reflection, and to the two calculators before updating the speed
 * alarm. The first failed send of a sync reports a lost connection and drops into polling, where a
 * recovering link triggers a full resync.
 */
package it.obridex.ROJPCSW1.core.webservices;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import it.obridex.ROJPCSW1.alarm.Alarm;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.calc.CalcHost;
import it.obridex.ROJPCSW1.calc.LimitListener;
import it.obridex.ROJPCSW1.calc.QuantityCalculator;
import it.obridex.ROJPCSW1.calc.ResultListener;
import it.obridex.ROJPCSW1.calc.SeedCalculator;
import it.obridex.ROJPCSW1.machine.ProtocolConstants;
import it.obridex.ROJPCSW1.machine.mode.AppModeStore;
import it.obridex.ROJPCSW1.model2.BootMode;
import it.obridex.ROJPCSW1.model2.BootResult;
import it.obridex.ROJPCSW1.model2.BootType;
import it.obridex.ROJPCSW1.model2.CrcResult;
import it.obridex.ROJPCSW1.model2.FirmwareVersion;
import it.obridex.ROJPCSW1.model2.HasValue;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.model2.SupportedVersion;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * CalcHost is implemented by isActive and setValue, and the calculators built in setParams receive
 * this object as their host.
 */
public class ServerWebservice implements CalcHost {
	private AppModeStore workMode;
	private WebserviceListener listener;
	/**
	 * Parameter table keyed by name, where each entry is an object whose id, idx, subidx and byte
	 * strings (plus rw when syncing) are used by the send and poll code.
	 */
	private JSONObject params;
	private QuantityCalculator quantityCalculator;
	private SeedCalculator seedCalculator;
	private ServerService service;
	private String softwareVersion;
	private String firmwareVersion;
	/**
	 * Raised by each poll and each failed send, and reset to 0 when a poll reply reports the WiFi
	 * link; pollStatus treats 0 as a healthy link.
	 */
	private int errorCount = 0;

	/**
	 * Number of replies a sync waits for; receivedCount counts only successful replies, so a
	 * failed send does not move the sync toward completion.
	 */
	private int expectedCount;
	private int receivedCount;

	/**
	 * Machine on/off as last read from the poll's CAN field, not as last requested by turnOn or
	 * turnOff.
	 */
	private boolean on = false;
	private int warningCount = 0;
	private int alarmCount = 0;

	/**
	 * False means the next startPolling runs a full sync; true means the sync is done or the
	 * connection was lost, and startPolling schedules the 250 ms poll loop.
	 */
	private boolean polling = false;
	/**
	 * Set by the first failed send so that only one connection-lost report is made per sync;
	 * startSync clears it.
	 */
	private boolean reconnecting = false;
	private boolean websocketConnected = false;
	private Alarm speedStatus;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates this
	 * object, so the poll loop runs on that thread.
	 */
	private Handler handler = new Handler();
	private IndicatorState state = IndicatorState.on;

	/**
	 * An unreadable body yields an empty string, which later parsing treats as a page with none of
	 * the expected elements.
	 */
	private String readBody(ResponseBody body) {
		try {
			return body.string();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Keeps only entries whose ParameterId supports the protocol; every key must name a
	 * ParameterId constant, since valueOf throws otherwise, and values that are not JSON objects
	 * are dropped.
	 */
	private JSONObject filterParams(JSONObject source, ProtocolVersion protocol) {
		JSONObject filtered = new JSONObject();
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			ParameterId id = ParameterId.valueOf(key);
			if (!id.isSupportedBy(protocol)) continue;
			try {
				filtered.put(key, source.getJSONObject(key));
			} catch (JSONException ignored) {
			}
		}
		return filtered;
	}

	/**
	 * While off, the status is forced to normal with a zero maximum speed instead of being computed
	 * from the ratio.
	 */
	private void updateSpeed(double ratio) {
		if (on) {
			speedStatus.updateLevel(ratio);
		} else {
			speedStatus.level = AlarmLevel.normal;
			speedStatus.maxSpeedKmh = 0;
		}
		// Reports in both branches, so the listener also sees the forced normal, zero-speed state
		// while off.
		if (listener != null) {
			listener.onSpeedStatusUpdate(speedStatus.level, speedStatus.maxSpeedKmh);
		}
	}

	private void notifyFirmwareStatus(BootResult result) {
		if (listener != null) {
			listener.onServerFirmwareStatusLoad(result);
		}
	}

	/**
	 * Runs the work inline when already on the main thread and otherwise posts it, so
	 * onConnectionLost always calls the listener from the main thread.
	 */
	private void runOnMainThread(Runnable work) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			work.run();
		} else {
			new Handler(Looper.getMainLooper()).post(work);
		}
	}

	/**
	 * Sends one blocking request per entry with the value position_id_idx_subidx_byte_rw; for
	 * example, a first entry with id 2000, idx 3, subidx 1, byte 0 and rw "r" sends
	 * "0_2000_3_1_0_r". Each reply is counted through onSendSuccess or onSendFailure.
	 */
	private void sendParams(String paramName, JSONObject paramConfigs) {
		int position = 0;
		Iterator<String> keys = paramConfigs.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			try {
				JSONObject config = paramConfigs.getJSONObject(name);
				String paramId = config.getString("id");
				String index = config.getString("idx");
				String subIndex = config.getString("subidx");
				String offset = config.getString("byte");
				String readWrite = config.getString("rw");
				String value = String.format(Locale.US, "%1$d_%2$s_%3$s_%4$s_%5$s_%6$s", position, paramId, index, subIndex, offset, readWrite);
				FormBody.Builder builder = new FormBody.Builder();
				builder.add(paramName, value);
				FormBody body = builder.build();
				try {
					if (service.sendParam(body).execute().isSuccessful()) {
						onSendSuccess();
					} else {
						onSendFailure();
					}
				} catch (IOException ignored) {
					onSendFailure();
				}
			} catch (JSONException ignored) {
			}
			// The position counts every entry, also those that could not be read
			position++;
		}
	}

	/**
	 * Joins the values with underscores into one form field, so {"a", "b", "c"} is sent as
	 * "a_b_c"; the request blocks, as in sendParams.
	 */
	private void sendValues(String paramName, String[] paramVals) {
		String value = TextUtils.join("_", paramVals);
		FormBody.Builder builder = new FormBody.Builder();
		builder.add(paramName, value);
		FormBody body = builder.build();
		try {
			if (service.sendParam(body).execute().isSuccessful()) {
				onSendSuccess();
			} else {
				onSendFailure();
			}
		} catch (IOException e) {
			onSendFailure();
		}
	}

	/**
	 * Expects the element text as software_firmware, so "B.1.2_C.3.4" yields software "B.1.2" and
	 * firmware "C.3.4"; a page without the element yields "A.0.0" for both.
	 */
	private String[] parseVersion(String html) {
		Document document = Jsoup.parse(html);
		Element element = document.getElementById("j_SW_Get");
		if (element != null) {
			String text = element.text().trim();
			return text.split("_");
		} else {
			return new String[]{"A.0.0", "A.0.0"};
		}
	}

	/**
	 * Sends the number as decimal text, so 12 becomes "12".
	 */
	private void sendIntParam(String paramName, int paramVal) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add(paramName, String.valueOf(paramVal));
		FormBody body = builder.build();
		try {
			if (service.sendParam(body).execute().isSuccessful()) {
				onSendSuccess();
			} else {
				onSendFailure();
			}
		} catch (IOException e) {
			onSendFailure();
		}
	}

	/**
	 * Blocks on the sync thread. A network failure counts as a failed send and leaves both version
	 * fields unchanged, while an unsuccessful status parses an empty page and so stores the
	 * fallback pair.
	 */
	private void loadSoftwareVersion() {
		Response<ResponseBody> response;
		try {
			response = service.getSoftwareVersion().execute();
		} catch (IOException e) {
			onSendFailure();
			return;
		}
		String output = "";
		if (response.isSuccessful()) {
			output = readBody(response.body());
		}
		String[] versions = parseVersion(output);
		softwareVersion = versions[0];
		firmwareVersion = versions[1];
		if (listener != null) {
			listener.onServerVersionLoad();
		}
	}

	/**
	 * Returns null when ProtocolVersion rejects the firmware string; startSync then stops without
	 * sending anything, and getPcsVersion substitutes its default.
	 */
	private ProtocolVersion createVersion() {
		try {
			return new ProtocolVersion(firmwareVersion);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * One poll step. The listener maps the previous indicator state and the error count to a new
	 * state; a move from stop to on with no pending errors ends the loop and starts a full resync
	 * instead of a poll.
	 */
	private void pollStatus() {
		IndicatorState oldState = state;
		if (listener != null) {
			state = listener.onWifiLinkChange(oldState, errorCount);
		}
		if (oldState == IndicatorState.stop && state == IndicatorState.on && errorCount == 0) {
			stopPolling();
			polling = false;
			restartPolling();
		} else {
			// Counts this poll as an error in advance; a reply naming the WiFi link resets the
			// count, so errorCount tracks polls in a row without a good link, up to 20.
			errorCount++;
			if (errorCount > 20) errorCount = 20;
			service.getParams().enqueue(new retrofit2.Callback<ResponseBody>() {
				private void reportError(Exception e, String methodName) {
				}

				@Override
				public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						String html = "";
						try {
							html = response.body().string();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Document document = Jsoup.parse(html);
						Element sdoElement = document.getElementById("j_SDO_Get");
						Element lnkElement = document.getElementById("j_LNK_Get");
						Element canElement = document.getElementById("j_CAN_Get");
						String sdo = sdoElement != null ? sdoElement.text() : "";
						String lnk = lnkElement != null ? lnkElement.text() : "";
						String can = canElement != null ? canElement.text() : "";
						// Only a link value containing "WiFiLink" marks the link as healthy.
						if (lnk.contains("WiFiLink")) {
							errorCount = 0;
						}
						// The reply is used only if the link is healthy and all three fields were
						// found and are non-empty.
						if (errorCount == 0 && !sdo.equals("") && !lnk.equals("") && !can.equals("") && listener != null) {
							// The CAN field is state_netId, so "on_5" gives on true and net id 5;
							// a state containing neither "off" nor "on" leaves on unchanged.
							String[] canInfo = can.split("_");
							String canState = canInfo[0];
							int canNetId = Integer.valueOf(canInfo[1]);
							if (canState.contains("off")) {
								on = false;
							} else if (canState.contains("on")) {
								on = true;
							}
							listener.onCanParameterUpdate(on, canNetId, alarmCount, warningCount);
							// Entries come in groups of four: index, subindex, value, status; the last item is the count
							String[] info = sdo.split("_");
							// The count in the last item is capped by the number of full groups
							// present: "3_1_100_0_3_2_50_1_2" has 9 items, count 2 and (9 - 1) / 4
							// = 2 groups, giving the entries (3, 1, 100, 0) and (3, 2, 50, 1).
							int limit = Math.min(Integer.valueOf(info[info.length - 1]), (info.length - 1) / 4);
							for (int i = 0; i < limit; i++) {
								String idx = info[4 * i];
								String subidx = info[4 * i + 1];
								int value = Integer.valueOf(info[4 * i + 2]);
								int status = Integer.valueOf(info[4 * i + 3]);
								if (params != null) {
									Iterator<String> keys = params.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										try {
											JSONObject param = params.getJSONObject(key);
											// The first parameter with a matching idx and subidx
											// takes the entry, and the break stops the search so
											// no other parameter receives it.
											if (param.getString("idx").equals(idx) && param.getString("subidx").equals(subidx)) {
												// Dispatches to the listener's "on<Key>Update" method, if it has one
												String method = String.format(WebserviceListener.parameterFormat, key);
												try {
													// getMethod finds only public methods with exactly
													// (boolean, int, JSONObject); if none matches, the
													// calculators below are still updated.
													Method m = listener.getClass().getMethod(method, boolean.class, int.class, JSONObject.class);
													m.invoke(listener, on, value, param);
												} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
													reportError(e, method);
												}
												// Both calculators receive the value by parameter
												// name whether or not the listener had a matching
												// method.
												if (quantityCalculator != null) {
													quantityCalculator.setParameter(key, value);
												}
												if (seedCalculator != null) {
													seedCalculator.setParameter(key, value);
												}
												if (on) {
													ResultStatus result;
													// Status 2 is an error, 1 a warning and any other
													// value ok; the counters below advance only while
													// on.
													if (status == 2) {
														result = ResultStatus.error;
													} else if (status == 1) {
														result = ResultStatus.warning;
													} else {
														result = ResultStatus.ok;
													}
													// Both counters run the same way: a warning (an error
													// for alarmCount) while the counter is 0 sets it to
													// 1, then every matched entry while on adds 1 until
													// 10 wraps it to 0, so a counter stays nonzero for
													// that entry and the next eight. The values reach the
													// listener on the next poll.
													if (warningCount != 0) warningCount++;
													if (warningCount == 10) warningCount = 0;
													if (result == ResultStatus.warning && warningCount == 0)
														warningCount = 1;
													if (alarmCount != 0) alarmCount++;
													if (alarmCount == 10) alarmCount = 0;
													if (result == ResultStatus.error && alarmCount == 0)
														alarmCount = 1;
												}
												break;
											}
										} catch (JSONException ignored) {
										}
									}
								}
							}
							double ratio;
							// In sowing mode the ratio comes from the seed calculator, in every other
							// mode from the quantity calculator.
							switch (workMode.getAppMode()) {
								// Expects setWorkMode to have been called before the first usable
								// poll reply arrives.
								case sowing:
									ratio = seedCalculator.seedRate;
									break;
								default:
									ratio = quantityCalculator.ratio;
							}
							updateSpeed(ratio);
						}
					}
				}

				@Override
				public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {

				}
			});
		}
	}

	/**
	 * Reports the loss, marks the indicator as stopped and enters the poll loop, so pollStatus can
	 * detect the link coming back and trigger a resync.
	 */
	private void onConnectionLost() {
		if (listener != null) {
			listener.onServerConnectionLost();
		}
		state = IndicatorState.stop;
		polling = true;
		restartPolling();
	}

	/**
	 * Runs on the sync thread. Once every expected reply has arrived, it switches to the poll loop
	 * and loads the firmware status for the listener.
	 */
	private void onSendSuccess() {
		receivedCount++;
		if (receivedCount >= expectedCount) {
			polling = true;
			restartPolling();
			fetchFirmwareStatus(r -> notifyFirmwareStatus(r));
		}
	}

	/**
	 * Every failure raises errorCount, but only the first one since the last startSync reports a
	 * lost connection.
	 */
	private void onSendFailure() {
		errorCount++;
		if (!reconnecting) {
			reconnecting = true;
			runOnMainThread(() -> onConnectionLost());
		}
	}

	/**
	 * Does nothing without a parameter table. It clears the reconnect and websocket flags and
	 * stops any poll loop, then runs the whole sync on a new thread because every send there
	 * blocks.
	 */
	private void startSync() {
		if (params == null) return;
		reconnecting = false;
		websocketConnected = false;
		stopPolling();
		new Thread(() -> {
			loadSoftwareVersion();
			ProtocolVersion protocol = createVersion();
			if (protocol == null) return;
			JSONObject filteredParams = filterParams(params, protocol);
			// One reply per parameter plus the four fixed requests below
			expectedCount = filteredParams.length() + 4;
			receivedCount = 0;
			sendValues("__SL_P_U01", ProtocolConstants.settingPairs);
			sendValues("__SL_P_U02", ProtocolConstants.registerAddresses);
			sendValues("__SL_P_U03", ProtocolConstants.fallbackValues);
			sendIntParam("__SL_P_U04", filteredParams.length());
			sendParams("__SL_P_U05", filteredParams);
		}).start();
	}

	/**
	 * speedStatus is assigned only here, so updateSpeed and getSpeedStatus never see it null.
	 */
	public ServerWebservice(ServerService service) {
		this.service = service;
		speedStatus = new Alarm();
	}

	@Override
	public boolean isActive() {
		return on;
	}

	public void setResultListener(ResultListener listener) {
		// setParams builds a new calculator each time, so call this after setParams and again after
		// each later call.
		quantityCalculator.listener = listener;
	}

	/**
	 * Like setResultListener, this sets the listener on the current calculator, which each
	 * setParams call replaces.
	 */
	public void setLimitListener(LimitListener listener) {
		seedCalculator.listener = listener;
	}

	public void setWorkMode(AppModeStore mode) {
		workMode = mode;
	}

	/**
	 * Uses the enum constant's name as the parameter key and the value's integer as the value.
	 */
	public void sendParamSet(ParameterId id, HasValue values) {
		setValue(id.toString(), values.getValue());
	}

	/**
	 * Writes one parameter value asynchronously as id_idx_subidx_byte_value under __SL_P_U00, for
	 * example "2000_3_1_0_75" for 75. The reply and any failure are ignored, and an unknown name
	 * or an incomplete entry sends nothing.
	 */
	@Override
	public void setValue(String name, int value) {
		if (params == null) return;
		try {
			JSONObject param = params.getJSONObject(name);
			String paramId = param.getString("id");
			String index = param.getString("idx");
			String subIndex = param.getString("subidx");
			String offset = param.getString("byte");
			String token = String.format(Locale.US, "%1$s_%2$s_%3$s_%4$s_%5$s", paramId, index, subIndex, offset, String.valueOf(value));
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("__SL_P_U00", token);
			FormBody body = builder.build();
			retrofit2.Call<ResponseBody> request = service.sendParam(body);
			request.enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {

				}

				@Override
				public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {

				}
			});
		} catch (JSONException ignored) {
		}
	}

	/**
	 * Replacing an existing table with an unequal one stops the poll loop and clears polling, so
	 * the next startPolling resyncs. Both calculators are rebuilt on every call, which drops their
	 * listeners.
	 */
	public void setParams(JSONObject params) {
		if (this.params != null && !this.params.equals(params)) {
			polling = false;
			stopPolling();
		}
		this.params = params;
		quantityCalculator = new QuantityCalculator(this, params);
		seedCalculator = new SeedCalculator(this, params);
	}

	public void setListener(WebserviceListener listener) {
		this.listener = listener;
	}

	/**
	 * Passing force drops back to a full sync even when already polling.
	 */
	public void startPolling(boolean force) {
		if (force) {
			polling = false;
		}
		if (!polling) {
			startSync();
		} else {
			// Clears any earlier loop first so that only one runnable repeats.
			handler.removeCallbacksAndMessages(null);
			// Polls the status every 250 ms until stopped
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pollStatus();
					handler.postDelayed(this, 250);
				}
			}, 250);
		}
	}

	/**
	 * The request is sent only when the machine is off and the sync is done; on itself changes
	 * only when a later poll reads the CAN state.
	 */
	public void turnOn() {
		if (!on && polling) {
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("__SL_P_U98", "on");
			FormBody body = builder.build();
			retrofit2.Call<ResponseBody> request = service.sendParam(body);
			request.enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {

				}

				@Override
				public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {

				}
			});
		}
	}

	/**
	 * The request is sent only while on; as with turnOn, the on flag follows the next poll.
	 */
	public void turnOff() {
		if (on) {
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("__SL_P_U98", "off");
			FormBody body = builder.build();
			retrofit2.Call<ResponseBody> request = service.sendParam(body);
			request.enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {

				}

				@Override
				public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {

				}
			});
		}
	}

	/**
	 * Returns null until loadSoftwareVersion has stored a version.
	 */
	public FirmwareVersion getVersionInfo() {
		return softwareVersion != null ? new FirmwareVersion(softwareVersion) : null;
	}

	public Alarm getSpeedStatus() {
		return speedStatus;
	}

	/**
	 * Falls back to the A_0_0 version when the stored firmware string is rejected.
	 */
	public ProtocolVersion getPcsVersion() {
		ProtocolVersion protocol = createVersion();
		return protocol != null ? protocol : SupportedVersion.A_0_0.getVersion();
	}

	@Deprecated
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	@Deprecated
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public boolean isWebsocketConnected() {
		return websocketConnected;
	}

	public void restartPolling() {
		startPolling(false);
	}

	/**
	 * Turns the machine off and stops polling before asking the server to switch to a websocket.
	 * The flag is set only on a successful reply and is cleared by the next startSync.
	 */
	public void connectWebsocket() {
		if (on) turnOff();
		stopPolling();
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("__SL_P_U92", "websocket");
		FormBody body = builder.build();
		retrofit2.Call<ResponseBody> request = service.sendParam(body);
		request.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					websocketConnected = true;
				}
			}

			@Override
			public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {

			}
		});
	}

	public void stopPolling() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The callback is called once on every path: with BootResult.empty() when there is no version,
	 * the boot type is notRecoverable, the request fails, or the page lacks j_SW_Type or
	 * j_CRC_Rec, and otherwise with the parsed boot mode and CRC result.
	 */
	public void fetchFirmwareStatus(FirmwareStatusCallback callback) {
		FirmwareVersion version = getVersionInfo();
		if (version == null || version.getBootType() == BootType.notRecoverable) {
			callback.onStatus(BootResult.empty());
			return;
		}
		retrofit2.Call<ResponseBody> request = service.getPcsInformation();
		request.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					callback.onStatus(BootResult.empty());
					return;
				}
				String html = readBody(response.body());
				Document doc = Jsoup.parse(html);
				Element swType = doc.getElementById("j_SW_Type");
				Element crcRec = doc.getElementById("j_CRC_Rec");
				if (swType == null || crcRec == null) {
					callback.onStatus(BootResult.empty());
					return;
				}
				BootMode bootMode = BootMode.fromLabel(swType.text().trim());
				CrcResult crcResult = CrcResult.fromCode(crcRec.text().trim());
				callback.onStatus(BootResult.of(bootMode, crcResult));
			}

			@Override
			public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
				callback.onStatus(BootResult.empty());
			}
		});
	}

	/**
	 * Receives the single outcome of each fetchFirmwareStatus call.
	 */
	public interface FirmwareStatusCallback {
		void onStatus(BootResult result);
	}
}
