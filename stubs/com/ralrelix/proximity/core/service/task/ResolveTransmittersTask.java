/*
 * Stand-in for the beacon (proximity) SDK's
 * com.ralrelix.proximity.core.service.task.ResolveTransmittersTask. The SDK drives the device's
 * Bluetooth radio and the maker's servers and is not served here, so this is a plain stand-in:
 * there is no proximity server to call, so execute sends nothing and the callback is not called.
 */
package com.ralrelix.proximity.core.service.task;

import com.ralrelix.internal.rest.sender.RequestSender;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

/**
 * One server call of the SDK.
 */
public class ResolveTransmittersTask {

    /**
     * @param sender sends the request
     */
    public ResolveTransmittersTask(RequestSender sender) {
    }

    /**
     * Sends the request; here, nothing is sent.
     *
     * @param request  the request
     * @param callback receives the answer
     * @param template the REST client
     */
    public void execute(ResolveTransmittersRequest request, ProximityCallback<ResolveTransmittersResponse> callback, RestTemplate template) {
    }
}
