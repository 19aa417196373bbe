/*
 * Stand-in server part, not part of the app: the matchmaking server. The real one cannot be
 * reached here. It holds the tags of the sample event's attendees (as in its attendee_tag_links)
 * and matches the user of the request's token (AccountApi; their tags are the account's "tags",
 * which the app's profile update sets) with every other attendee who holds one of those tags,
 * the most shared tags first: [{"type":"TAG","serial":"<attendee>","tags":["<shared tag>",..]}].
 *
 * Setting (sample event): API_attendee_matches_url = <base>/matches/attendee_matches.
 */
package com.selbero.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchesApi implements StubServer.Api {

    /** attendee serial -> the tag serials the attendee holds */
    private final Map<String, List<String>> mTags = new LinkedHashMap<>();

    public MatchesApi() {
        mTags.put("1001", Arrays.asList("11", "12"));
        mTags.put("1002", Arrays.asList("12"));
        mTags.put("1003", Arrays.asList("13"));
    }

    @Override
    public void register(StubServer server) {
        server.handle("/matches/", request -> {
            AccountApi accounts = AccountApi.current();
            AccountApi.Account account = accounts == null ? null : accounts.accountOf(request);
            if (account == null) {
                return StubServer.Response.json(401, "{\"message\":\"Not logged in\"}");
            }
            List<String> mine = new ArrayList<>();
            JSONArray tags = account.user.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                mine.add(tags.getString(i));
            }
            String me = account.user.optString("attendee_serial");
            List<JSONObject> matches = new ArrayList<>();
            for (Map.Entry<String, List<String>> attendee : mTags.entrySet()) {
                List<String> shared = new ArrayList<>(attendee.getValue());
                shared.retainAll(mine);
                if (!shared.isEmpty() && !attendee.getKey().equals(me)) {
                    matches.add(new JSONObject().put("type", "TAG").put("serial", attendee.getKey())
                            .put("tags", new JSONArray(shared)));
                }
            }
            matches.sort((a, b) -> b.optJSONArray("tags").length() - a.optJSONArray("tags").length());
            return StubServer.Response.json(new JSONArray(matches).toString());
        });
    }
}
