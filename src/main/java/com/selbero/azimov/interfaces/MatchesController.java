package com.selbero.azimov.interfaces;

import org.json.JSONArray;

import java.util.Collection;

/**
 * Holds the matches of the attendee: from the local cache or a download, less the deleted ones.
 */
public interface MatchesController {

    void createMatchesFromLocalCache();

    void createMatchesFromJSON(JSONArray json);

    void saveMatchesLocally();

    /**
     * The matches given here are left out of what getMatches returns.
     */
    void deleteMatches(Collection<Match> matches);

    Collection<Match> getMatches();
}
