/*
 * Keeps the current list of matches, built from a JSON array given by the caller or read from the
 * preferences cache, then filtered by validity and by serials stored as locally deleted, and
 * regrouped by type for display. Every change to the list ends in reorderMatches, which swaps in a
 * new list. saveMatchesLocally writes the list back as JSON under saved_matches, which
 * createMatchesFromLocalCache reads on a later start.
 */
package com.selbero.azimov.controllers;

import com.selbero.azimov.factories.MatchFactory;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.MatchesController;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesControllerImpl implements MatchesController  {

  private static final String TAG = MatchesControllerImpl.class.getName() ;
  private static final String PREF_SAVED_MATCHES = "saved_matches" ;
  private static final String PREF_DELETED_MATCHES = "deleted_matches" ;
  /**
   * Slots per display row; a match's weight is subtracted from this to see how many slots remain
   * to fill.
   */
  private static final int ROW_COUNT = 2 ;

  /**
   * Copy-on-write, so iteration in createJsonArray or by getMatches callers is not disturbed by a
   * concurrent removal.
   */
  private List<Match> mMatches = new CopyOnWriteArrayList<>() ;

  private Set<String> getDeletedMatches() {
    return Prefs.getInstance().getSharedPrefs()
        .getStringSet(PREF_DELETED_MATCHES, new HashSet<String>()) ;
  }

  @Override
  public void createMatchesFromLocalCache() {
    try {
      // With nothing cached, the default "[]" gives an empty list; a parse failure leaves the
      // current matches untouched.
      JSONArray matches = new JSONArray(getLocalMatchJson()) ;
      createMatchesFromJSON(matches);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Method for populating the matches using the given JSONArray
   * @param data array of match JSON objects
   */
  @Override
  public synchronized void createMatchesFromJSON(final JSONArray data) {
    mMatches.clear();
    // Serials deleted earlier, so refreshed data cannot bring those matches back.
    Set<String> deleted = getDeletedMatches() ;
    for(int i = 0; i < data.length(); i++) {
      try {
        JSONObject object = data.getJSONObject(i);
        Match match = MatchFactory.getMatch(object);
        if(match != null && match.isValid() && ! deleted.contains(match.getSerial())) {
          mMatches.add(match);
        }
      } catch (JSONException e) {
        Log.e(TAG, "invalid json", e);
      }
    }
    // Clean the ones that were locally deleted
    mMatches.removeAll(getDeletedMatches()) ;
    reorderMatches();
  }

  /**
   * Returns the locally cached match json, or an empty array
   */
  private String getLocalMatchJson() {
    return Prefs.getInstance().get(PREF_SAVED_MATCHES, "[]");
  }

  @Override
  public void saveMatchesLocally() {
    Prefs.getInstance().put(PREF_SAVED_MATCHES, createJsonArray().toString());
  }


  /**
   * Method use to create the raw data for the matches
   * @return JSONArray containing the matches data
   */
  private JSONArray createJsonArray() {
    JSONArray array = new JSONArray();
    for(Match match : mMatches) {
      JSONObject matchJson = match.toJson();
      array.put(matchJson);
    }
    return array;
  }

  @Override
  public synchronized void deleteMatches(final Collection<Match> toBeDeleted) {
    // Copied before adding, so the set returned by the preferences is not changed in place.
    Set<String> deletedMatches = new HashSet<>(getDeletedMatches()) ;
    for(Match match : toBeDeleted) {
      mMatches.remove(match);
      deletedMatches.add(match.getSerial()) ;
    }
    Prefs.getInstance().getSharedPrefs().edit().putStringSet(PREF_DELETED_MATCHES, deletedMatches).commit() ;
    reorderMatches();
  }

  @Override
  public synchronized Collection<Match> getMatches() {
    return mMatches;
  }


  /**
   * Method will re-order the matches so that they are mixed by category keeping
   * track if the display requires a blank space or not.
   */
  private synchronized void reorderMatches() {
    List<Match> reorderMatches = new ArrayList<>() ;
    boolean[] used = new boolean[mMatches.size()] ;
    for(int i = 0; i < mMatches.size(); i ++) {
      if(! used[i]) {
        Match match = mMatches.get(i) ;
        // Example: weight 1 gives rowCount 1, so one more unused match of the same type is pulled
        // forward to share the row; weight 2 gives 0 and the match fills its row alone.
        int rowCount = ROW_COUNT - match.getWeight() ;
        reorderMatches.add(match) ;
        used[i] = true;
        // Starting at i is harmless because used[i] was just set, so the match cannot pair with
        // itself.
        for(int j = i; j < mMatches.size() && rowCount > 0 ; j ++) {
          Match nextMatch = mMatches.get(j) ;
          if(nextMatch.getType().equals(match.getType()) && ! used[j]) {
            reorderMatches.add(nextMatch);
            used[j] = true;
            rowCount -= match.getWeight() ;
          }
        }
        // When no same-type partner was left, filler matches from MatchFactory.getRandomMatch pad
        // the row, e.g. a lone weight-1 match gets one filler.
        while(rowCount > 0) {
          // ADD A RANDOM HOLE
          Match random = MatchFactory.getRandomMatch(match) ;
          reorderMatches.add(random) ;
          rowCount -= match.getWeight() ;
        }
      }
    }
    // Replaces rather than mutates the list, so references earlier returned by getMatches keep the
    // old order.
    mMatches = new CopyOnWriteArrayList<>(reorderMatches) ;
  }


}
