/*
 * Supplies the schedule service base address from the API_citrix_host setting.
 */
package com.pelvaro;

import com.selbero.azimov.Settings;

public class CitrixConfiguration {
    public String getApiBaseUri(){
        return Settings.getString("API_citrix_host");
    }

}
