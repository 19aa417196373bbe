/*
 * Stand-in server part, not part of the app: the torch relay's position feed. The real feed
 * cannot be reached here. It holds the torch's position: GET /torch answers it as the feed does,
 * {"features":[{"geometry":{"x":<longitude>,"y":<latitude>}}]}; a POST with the form fields x and
 * y moves the torch (as the relay's tracker would). The torch starts at the sample event's
 * terrace.
 * Setting (sample event): API_panam_torch_url = <base>/torch. The sample's KML files are served
 * from /files/maps/.
 */
package com.selbero.stubserver;

public class TorchApi implements StubServer.Api {

    private volatile double mLongitude = -79.3815;
    private volatile double mLatitude = 43.6392;

    @Override
    public void register(StubServer server) {
        server.handle("/torch", request -> {
            if ("POST".equals(request.method)) {
                try {
                    mLongitude = Double.parseDouble(request.param("x"));
                    mLatitude = Double.parseDouble(request.param("y"));
                } catch (NullPointerException | NumberFormatException e) {
                    return StubServer.Response.text(400, "x and y must be numbers");
                }
            }
            return StubServer.Response.json("{\"features\":[{\"geometry\":{\"x\":" + mLongitude
                    + ",\"y\":" + mLatitude + "}}]}");
        });
    }
}
