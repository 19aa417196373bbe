/*
 * Provides the request and the parser for loading the attendee's meetings from the schedule
 * service. The request reuses the attendee data query, with credentials from the stored sync user
 * data. The parser pulls personal_schedule.meetings.meeting, which comes as an array for several
 * meetings or as a single object for one. Each entry is reshaped in place: the location is copied
 * into the description, an id is built from location, times and title, and both times are
 * rewritten as UTC ISO strings.
 */
package com.pelvaro;

import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.JSONParser;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitrixMeetingAdapter implements MeetingAdapter {
    private static final String TAG = CitrixMeetingAdapter.class.toString();


    @Override
    public ApiRequest getMeetingsRequest() {
        String apiBaseUri = Settings.getString("API_citrix_host");
        JSONObject jsonData;
        // User data defaults to an empty object. Without original_serial, or when it fails to
        // parse, uri stays empty and the request below is still built with it.
        String data = Sync.getSharedPrefs(Controller.getContext(), Model.getPid()).getString("Sync_user_data", "{}");
        ApiRequest result;
        String uri = "";

        try {
            jsonData = new JSONObject(data);
            if (jsonData.has("original_serial")) {
                String email = PrefsGlobal.getInstance().get("Sync_username", null);
                String original_serial = jsonData.getString("original_serial");

                // Same query as the client's profile read, so the reply has the personal_schedule
                // layout the parser reads.
                uri = String.format("%s/attendee_xml_data.php?email=%s&password=%s&encrypted=n&return_data=schedule&output=json",
                        apiBaseUri, Uri.encode(email), Uri.encode(original_serial));
            }
        } catch (JSONException e) {
            // Ignore
        }
        // Xomo basic and token auth are switched off; the credentials go only in the query.
        result = ApiRequest.with(Controller.getContext(), uri)
                .withoutXomoBasicAuth()
                .withoutXomoTokenAuth()
                .asGet();
        return result;
    }

    @Override
    public JSONParser getJSONParser() {
        return new JSONParser() {
            @Override
            public JSONArray parseArray(Object object) {
                // The reply must be a JSONObject; any other type fails this cast.
                JSONObject top = (JSONObject) object;
                JSONArray meetings = new JSONArray();
                try {
                    JSONObject schedule = top.getJSONObject("personal_schedule");
                    if(schedule.has("meetings")) {
                        JSONObject meetingsJson = schedule.getJSONObject("meetings");
                        if(meetingsJson.has("meeting")) {
                            // optJSONArray gives null when meeting is a single object, which
                            // leaves that case to the fallback below.
                            JSONArray meeting = meetingsJson.optJSONArray("meeting");
                            if(meeting != null) { // If multi meetings
                                for (int i = 0; i < meeting.length(); i++) {
                                    JSONObject newMeeting = meeting.getJSONObject(i);
                                    // The object is changed in place inside the reply, so the
                                    // caller's JSON also holds the new fields.
                                    newMeeting.put("meeting_description", newMeeting.getString("meeting_location"));

                                    String meetingStartTime = newMeeting.getString("meeting_start_time");
                                    String meetingEndTime = newMeeting.getString("meeting_end_time");

                                    // The id is built from the raw times before conversion. For
                                    // example, location Hall, start S, end E and title Intro give
                                    // HallSEIntro. Two meetings with the same four values share an
                                    // id.
                                    String id = newMeeting.getString("meeting_location") +
                                            meetingStartTime +
                                            meetingEndTime +
                                            newMeeting.getString("meeting_title");

                                    // Convert the meeting times to UTC ISO strings
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
                                    // The Z pattern expects a numeric offset such as +0100 after
                                    // the seconds. A string without it throws ParseException,
                                    // which ends the loop.
                                    newMeeting.put("meeting_start_time", DateUtil.DateBuilder.withDate(sdf.parse(meetingStartTime)).getUtcIsoString());
                                    newMeeting.put("meeting_end_time", DateUtil.DateBuilder.withDate(sdf.parse(meetingEndTime)).getUtcIsoString());

                                    newMeeting.put("id", id);

                                    meetings.put(newMeeting);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON or date error stops the loop. Meetings already added are kept, and
                    // the single-object fallback runs only if none were added.
                    Log.e(TAG, "Invalid json", e);
                } catch (ParseException e) {
                    Log.e(TAG, "invalid date format", e);
                }
                // in case there was only 1 meeting, returned as a single object and not as an array
                if (meetings.length() == 0) {
                    // This second pass runs whenever the first found nothing, including when there
                    // are no meetings at all. If meeting is actually an array, getJSONObject
                    // throws and the result stays empty.
                    try {
                        JSONObject schedule = top.getJSONObject("personal_schedule");
                        if(schedule.has("meetings")) {
                            JSONObject meetingsJson = schedule.getJSONObject("meetings");
                            if(meetingsJson.has("meeting")) {
                                JSONObject meeting = meetingsJson.getJSONObject("meeting");
                                meeting.put("meeting_description", meeting.getString("meeting_location"));

                                // create unique id for this meeting item, setting it at the top layer
                                String id = meeting.getString("meeting_location") +
                                        meeting.getString("meeting_start_time") +
                                        meeting.getString("meeting_end_time") +
                                        meeting.getString("meeting_title");

                                // Convert the meeting times to UTC ISO strings, as for several meetings
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
                                // The raw times are read again from the object here, which still
                                // holds them because the id was built first.
                                meeting.put("meeting_start_time", DateUtil.DateBuilder.withDate(sdf.parse(meeting.getString("meeting_start_time"))).getUtcIsoString());
                                meeting.put("meeting_end_time", DateUtil.DateBuilder.withDate(sdf.parse(meeting.getString("meeting_end_time"))).getUtcIsoString());

                                meeting.put("id", id);
                                meetings.put(meeting);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        Log.e(TAG, "invalid date format", e);
                    }
                }
                return meetings;
            }

            @Override
            public JSONObject parseObject(Object object) {
                // Only the array form is produced; object parsing returns null.
                return null;
            }
        };
    }
}
