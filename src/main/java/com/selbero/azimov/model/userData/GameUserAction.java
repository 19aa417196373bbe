package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.model.Model;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The game actions of the user, per pid, in the user database's GameUserAction table, kept until
 * the server has them.
 */
public class GameUserAction extends UserDataBase {

    public static final String TABLE_NAME = "GameUserAction";

    /**
     * Records an action, not yet synchronised.
     *
     * @param type the action
     * @param data its data, stored as a JSON object, or null
     */
    public static void addGameUserAction(GameActionType type, Map<String, Object> data) {
        ContentValues values = new ContentValues();
        values.put("pid", Model.getPid());
        values.put("action_type", type.toString());
        // Without data, ref holds an empty string rather than JSON, so readers must accept "".
        values.put("ref", data == null ? "" : new JSONObject(data).toString());
        // The row keeps the pid current when the action is recorded.
        getDb().insert(TABLE_NAME, null, values);
    }

    /**
     * @return the actions not yet synchronised of the current pid: id, type, data JSON and UTC
     * time; the caller closes it
     */
    public static Cursor getAllUnSynchronised() {
        return getDb().query(TABLE_NAME, new String[]{"_id", "action_type", "ref", "timestamp"},
                "pid = ? AND synchronised = 0", new String[]{Model.getPid()}, null, null, "_id");
    }

    /**
     * Marks the given actions as synchronised.
     *
     * @param ids the ids of the actions
     */
    public static void setSynchronised(List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // One update per id, not limited to a pid. An empty list updates nothing.
        for (Integer id : ids) {
            getDb().update(TABLE_NAME, values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }
}
