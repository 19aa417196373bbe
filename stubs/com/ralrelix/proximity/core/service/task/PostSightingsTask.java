/*
 * Stand-in for the beacon (proximity) SDK's
 * com.ralrelix.proximity.core.service.task.PostSightingsTask. The SDK drives the device's
 * Bluetooth radio and the maker's servers and is not served here, so this is a plain stand-in:
 * there is no proximity server to call, so execute sends nothing and the callback is not called.
 */
package com.ralrelix.proximity.core.service.task;

import com.ralrelix.internal.rest.sender.RequestSender;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.service.protocol.EmptyResponse;

import org.springframework.web.client.RestTemplate;

/**
 * One server call of the SDK.
 */
public class PostSightingsTask {

    /**
     * @param sender sends the request
     */
    public PostSightingsTask(RequestSender sender) {
    }

    /**
     * Sends the request; here, nothing is sent.
     *
     * @param request  the request
     * @param callback receives the answer
     * @param template the REST client
     */
    public void execute(PostSightingsRequest request, ProximityCallback<EmptyResponse> callback, RestTemplate template) {
    }
}
