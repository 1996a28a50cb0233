/*
 * Process-wide singleton, extending FooSession, that holds the user's search, location and country
 * choices plus a temporary user. init restores it from the Cacher under the key session, or
 * creates an empty one, and get returns it afterwards, so init must run first (App.onPostCreate
 * does). save writes it back. Only lng, lat and tempUser are not transient, so the other fields do
 * not survive a save and restore.
 */
package mobi.ixtevan.merits;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.FooSession;

public class Session extends FooSession implements Serializable {

    /**
     * After a restore from cache, transient fields hold Java defaults (false, 0, null), not this
     * true or the -1 values clearCountryInfo sets, since deserialization skips field initializers.
     */
    private transient boolean mylocation = true;
    private transient int countryid;
    private transient int regionid;
    private transient int subregionid;
    /**
     * Fallback for getSelectedcountryname; neither clear method resets it.
     */
    private transient String mycountryname;
    private transient String selectedcountryname;
    // -1 until a fix: readers take -1 as "no location", and 0 put the device at 0, 0.
    private double lng = -1;
    private double lat = -1;
    private transient ArrayList<Branch> searchresults;
    private transient String searchtext;
    private transient HashSet<String> selectedCategories;
    private transient HashSet<String> selectedFilters;

    private static Session instance;
    /**
     * Must stay fixed: changing it makes sessions already cached under the old value unreadable by
     * Java serialization.
     */
    private static final long serialVersionUID = -6308678386875344593L;
    private User tempUser;

    private Session() {
    }

    /**
     * Resets the country info as well; tempUser and mycountryname are kept.
     */
    public void clearSearchInfo() {
        clearCountryInfo();
        searchtext = null;
        selectedCategories = null;
        selectedFilters = null;
        searchresults = null;
    }

    public User getTempUser() {
        return tempUser;
    }

    public void setTempUser(User tempUser) {
        this.tempUser = tempUser;
    }

    /**
     * Sets the three ids, lng and lat to -1 and mylocation to true. With selectedcountryname null,
     * getSelectedcountryname falls back to mycountryname.
     */
    public void clearCountryInfo() {
        selectedcountryname = null;
        mylocation = true;
        lng = -1;
        lat = -1;
        countryid = -1;
        regionid = -1;
        subregionid = -1;
    }

    public ArrayList<Branch> getSearchresults() {
        return searchresults;
    }

    public void setSearchresults(ArrayList<Branch> searchresults) {
        this.searchresults = searchresults;
    }

    public HashSet<String> getSelectedCategories() {
        return selectedCategories;
    }

    public void setSelectedCategories(HashSet<String> selectedCategories) {
        this.selectedCategories = selectedCategories;
    }

    public HashSet<String> getSelectedFilters() {
        return selectedFilters;
    }

    public void setSelectedFilters(HashSet<String> selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    public String getSearchtext() {
        return searchtext;
    }

    public void setSearchtext(String searchtext) {
        this.searchtext = searchtext;
    }

    /**
     * Example: with selectedcountryname null and mycountryname X the result is X; once a name is
     * selected, that name wins.
     */
    public String getSelectedcountryname() {
        return selectedcountryname == null ? mycountryname : selectedcountryname;
    }

    public void setSelectedcountryname(String selectedcountryname) {
        this.selectedcountryname = selectedcountryname;
    }

    public String getMycountryname() {
        return mycountryname;
    }

    public void setMycountryname(String mycountryname) {
        this.mycountryname = mycountryname;
    }

    public boolean isMylocation() {
        return mylocation;
    }

    public void setMylocation(boolean mylocation) {
        this.mylocation = mylocation;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getCountryid() {
        return countryid;
    }

    public void setCountryid(int countryid) {
        this.countryid = countryid;
    }

    public int getRegionid() {
        return regionid;
    }

    public void setRegionid(int regionid) {
        this.regionid = regionid;
    }

    public int getSubregionid() {
        return subregionid;
    }

    public void setSubregionid(int subregionid) {
        this.subregionid = subregionid;
    }

    /**
     * Returns the Cacher's result for storing this object under the key session, the same key init
     * reads.
     */
    public boolean save() {
        return Cacher.get().setSerializable("session", this);
    }

    public boolean logout() {
        return save();
    }

    /**
     * Only the first call reads the cache. When the cache holds no session, a new empty one is
     * made, and later calls return that same instance.
     */
    public static Session init(Context context) {
        if (instance == null) {
            instance = (Session) Cacher.get().getSerializable("session",
                    Policy.Factory.AlwaysUseCache());
        }
        if (instance == null)
            instance = new Session();

        return instance;
    }

    /**
     * Null until init has run.
     */
    public static Session get() {
        return instance;
    }
}
