/*
 * Stored-preference city record holding a key, a name, a city_py string, and a latitude and
 * longitude. isSame, equals and hashCode all look only at city_name, so two records with the same
 * name but different keys or coordinates count as one city. city_name must be set before any of
 * the three is used.
 */
package com.welvivex.client.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

public class CityInfo extends SharedPreferencesDTO<CityInfo> {

    /**
     * Fixed so that instances serialized earlier still deserialize; changing it breaks that.
     */
    private static final long serialVersionUID = -848818789722791210L;
    private String city_key, city_name,city_py;
    private double city_lat, city_lng;

    public String getCity_py() {
        return city_py;
    }

    public void setCity_py(String city_py) {
        this.city_py = city_py;
    }

    @Override
    public boolean isSame(CityInfo o) {
        String bId = o.getCity_name();
        String aId = getCity_name();
        return aId.equals(bId);
    }

    @Override
    public int hashCode() {
        return this.city_name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // && binds tighter than ||, so this reads: the same object, or a non-null CityInfo whose
        // city_name equals this one's, with equals called on this object's city_name.
        return this == o || (o != null && o instanceof CityInfo)
                && city_name.equals(((CityInfo) o).city_name);
    }

    public String getCity_key() {
        return city_key;
    }

    public void setCity_key(String city_key) {
        this.city_key = city_key;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public double getCity_lat() {
        return city_lat;
    }

    public void setCity_lat(double city_lat) {
        this.city_lat = city_lat;
    }

    public double getCity_lng() {
        return city_lng;
    }

    public void setCity_lng(double city_lng) {
        this.city_lng = city_lng;
    }

}
