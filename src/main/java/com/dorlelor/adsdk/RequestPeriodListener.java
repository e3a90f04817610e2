/*
 * Handles the service's period response, given as a JSON string. It always stores a delay time
 * when the JSON parses. When the request period from the server differs from the one in use, it
 * saves the new period, reschedules the service and stops the current run. An equal period, an
 * empty or null body, or malformed JSON instead lets the service go on through runTask.
 */
package com.dorlelor.adsdk;

import com.dorlelor.adsdk.util.PreferenceStore;
import com.dorlelor.adsdk.util.ServiceScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the request period and delay time from the response
 */
final class RequestPeriodListener implements com.android.volley.Response.Listener {
    private OptimizeService service;
    private final long requestPeriod;

    RequestPeriodListener(OptimizeService service, long requestPeriod) {
        this.service = service;
        this.requestPeriod = requestPeriod;
    }

    @Override
    public final void onResponse(Object response) {
        String requestPeriodResponse = (String) response;
        if (requestPeriodResponse != null && !requestPeriodResponse.equals("")) {
            try {
                JSONObject object = new JSONObject(requestPeriodResponse);
                // getString throws JSONException when request_period is missing, and the catch
                // below turns that into a runTask call.
                long newRequestPeriod = Long.parseLong(object.getString("request_period"));
                // delayTime is optional and falls back to 6500 when absent. It is stored before
                // the period comparison, so it is saved whether or not the period changed.
                long delayTime = object.optLong("delayTime", 6500L);
                PreferenceStore.putLong(service, ServiceScheduler.getDelayTimeKey(), delayTime);
                if (newRequestPeriod != requestPeriod) {

                    // With a current period of 3600 and a response of 7200, this branch stores
                    // 7200 and then cancels and schedules the service again; a response of 3600
                    // goes to runTask instead.
                    PreferenceStore.putString(service, ServiceScheduler.getRequestPeriodKey(),
                            String.valueOf(newRequestPeriod));
                    ServiceScheduler.cancelService(service.getApplicationContext(),
                            OptimizeService.class);
                    ServiceScheduler.scheduleService(service.getApplicationContext(),
                            OptimizeService.class);
                    // This branch ends the service without calling runTask.
                    service.stopSelf();
                } else {
                    service.runTask();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                service.runTask();
            }
        } else {
            service.runTask();
        }
    }
}
