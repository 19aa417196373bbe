/*
 * Holds one "actions" game tab parsed from JSON and turns it into a pager page. The constructor
 * builds a GameAction for each object in "actions" and hands each the tab's locked_picture_url.
 * getAvailableActions flattens the action tree into a map by key, and getVisibleActions keeps the
 * top-level actions whose isVisible is true. newFragment parcels those visible actions into the
 * arguments of a Page, which builds its grid from them and, on a tap, posts a /game_action nav
 * carrying the action's key through ReplaceInfoUtil.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of game actions: {"type":"actions","title":..,"locked_picture_url":..,"actions":[..]}.
 */
public class GameTabActions extends GameTab {

    private final ArrayList<GameAction> mActions = new ArrayList<GameAction>();

    public GameTabActions(JSONObject tabJSONObject) {
        super(tabJSONObject);
        // optString with a null default gives null when the key is absent; every action of the tab
        // gets this same value.
        String lockedPictureUrl = tabJSONObject.optString("locked_picture_url", null);
        JSONArray actions = tabJSONObject.optJSONArray("actions");
        // A missing or non-array "actions" leaves the tab empty, and elements that are not objects
        // are skipped.
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null) {
                mActions.add(new GameAction(action, lockedPictureUrl));
            }
        }
    }

    /**
     * @return every action of this tab and, below them, their children, by key
     */
    public Map<String, GameAction> getAvailableActions() {
        Map<String, GameAction> available = new HashMap<String, GameAction>();
        addActions(available, mActions);
        return available;
    }

    /**
     * Walks the tree depth-first, putting each parent before its children. A later put with the
     * same key overwrites an earlier one, so a child whose key equals its parent's replaces the
     * parent in the map.
     */
    private static void addActions(Map<String, GameAction> available, List<GameAction> actions) {
        for (GameAction action : actions) {
            available.put(action.getKey(), action);
            if (action.getChildren() != null) {
                addActions(available, action.getChildren());
            }
        }
    }

    /**
     * @return the visible actions of the tab
     */
    public ArrayList<GameAction> getVisibleActions() {
        ArrayList<GameAction> visible = new ArrayList<GameAction>();
        // Only top-level actions are checked, so children never appear in the grid.
        for (GameAction action : mActions) {
            if (action.isVisible()) {
                visible.add(action);
            }
        }
        return visible;
    }

    @Override
    public Fragment newFragment() {
        Page page = new Page();
        Bundle args = new Bundle();
        // The actions travel in the arguments, so a page the pager recreates from its saved state
        // still has them.
        args.putParcelableArrayList(Page.ARG_ACTIONS, getVisibleActions());
        page.setArguments(args);
        return page;
    }

    /**
     * The page of the tab: a grid of its actions; a tap opens the action's details.
     */
    public static class Page extends Fragment {

        static final String ARG_ACTIONS = "actions";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridView grid = (GridView) inflater.inflate(R.layout.game_tab_actions, container, false);
            // The page reads its actions only from its arguments, so it needs the bundle that
            // newFragment sets.
            ArrayList<GameAction> actions = getArguments().getParcelableArrayList(ARG_ACTIONS);
            grid.setAdapter(new GameActionAdapter(actions));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition returns the adapter's getItem, which is the GameAction at
                    // that cell.
                    GameAction action = (GameAction) parent.getItemAtPosition(position);
                    Nav nav = new Nav("/game_action");
                    // The serial is the same key that getAvailableActions indexes actions by.
                    nav.setSerial(action.getKey());
                    ReplaceInfoUtil.post(nav);
                }
            });
            return grid;
        }
    }
}
