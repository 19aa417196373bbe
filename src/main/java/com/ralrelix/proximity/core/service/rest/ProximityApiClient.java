/*
 * Sends proximity protocol requests, either posting sightings or resolving transmitters, by
 * building a new task for each call and running it with the shared RestTemplate and RequestSender.
 * The result or failure goes to the caller's callback. The constructor registers the protocol
 * converter on the template before any request is made.
 */
package com.ralrelix.proximity.core.service.rest;

import com.ralrelix.android.converter.ProtocolMessageConverter;
import com.ralrelix.internal.rest.sender.RequestSender;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.service.task.PostSightingsTask;
import com.ralrelix.proximity.core.service.task.ResolveTransmittersTask;
import com.ralrelix.proximity.core.service.protocol.EmptyResponse;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

public final class ProximityApiClient{
	
	private RestTemplate restTemplate;
	private RequestSender requestSender;


	
	public ProximityApiClient(RestTemplate restTemplate,RequestSender requestSender,ProtocolMessageConverter converter){
		this.restTemplate = restTemplate;
		this.requestSender=requestSender;
		// This changes the template that was passed in, so other users of that template also get
		// the converter, and building two clients on one template adds it twice.
		this.restTemplate.getMessageConverters().add(converter);
	}

	public final void postSightings(PostSightingsRequest request,ProximityCallback<EmptyResponse> callback) {
		// A new task is built for each call, so calls share only the sender and the template.
		PostSightingsTask task = new PostSightingsTask(requestSender);
		task.execute(request,callback, restTemplate);	
	}

	public final void resolveTransmitters(ResolveTransmittersRequest request, ProximityCallback<ResolveTransmittersResponse> callback) {
		ResolveTransmittersTask task = new ResolveTransmittersTask(requestSender);
		task.execute(request,callback, restTemplate);
	}
	
	
}
