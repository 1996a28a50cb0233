/*
 * Builds the requests the loyalty app sends to its server, with one static factory per call. Each
 * factory calls prepare with the context, then get or post with a full URL and the handler that
 * will read that reply. It then adds the call's named parameters and returns the petition unsent,
 * so the caller decides when to run it. URLs come from base, which puts the server address in
 * front of a path, or from auth, which adds the auth/ segment first. Every request here is built
 * with silent set to false.
 */
package mobi.ixtevan.fooloyalty.comm;

import android.content.Context;

import java.io.File;

import mobi.ixtevan.fooloyalty.comm.json.handlers.AdvancedSearchHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BannersHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BranchesHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandInfoHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.BrandsLoyaltyHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.ConfigHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.CountriesHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.GetPageHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.NewsHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.PushesHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.RegionSubregionHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.SingleTransactionHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.TransactionHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.UploadHandler;
import mobi.ixtevan.fooloyalty.comm.json.handlers.UserHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.BaseHandler;

public class LoyaltyPetition extends FooPetition {

    /**
     * Passes every argument straight to the superclass; the factories below build their petitions
     * through get and post instead.
     */
    public LoyaltyPetition(String url, TalabParser<String> parser, int method, boolean silent) {
        super(url, parser, method, silent);
    }

    /**
     * Example: auth("login") becomes base("auth/login"), so the two helpers nest and all auth
     * calls share one path prefix.
     */
    private static String auth(String string) {
        return base("auth/" + string);
    }

    private static String base(String string) {
        // Plain concatenation with no separator, so the value of getServer must end just where a
        // path such as brands/search can follow.
        return getServer() + string;
    }

    /**
     * Requests a code for the given e-mail.
     *
     * @param email
     */
    public static FooPetition changePassword(Context context, String email) {
        prepare(context);
        // This overload sends only the e-mail over GET; the overload taking old and new passwords
        // posts to change-password instead.
        FooPetition petition = get(auth("request-code"), new BaseHandler(), false);
        petition.addParam("email", email);
        return petition;
    }

    /**
     * Checks the code sent by request-code.
     *
     * @param email
     * @param code
     */
    public static FooPetition checkCode(Context context, String email, String code) {
        prepare(context);
        FooPetition petition = post(auth("check-code"), new BaseHandler(), false);
        petition.addParam("email", email);
        petition.addParam("code", code);
        return petition;

    }

    /**
     * Changes the current user's password.
     *
     * @param context
     * @param oldPass
     * @param newPass
     */
    public static FooPetition changePassword(Context context, String oldPass, String newPass) {
        prepare(context);
        FooPetition petition = post(auth("change-password"), new BaseHandler(), false);
        petition.addParam("old", oldPass);
        petition.addParam("new", newPass);
        return petition;
    }


    /**
     * Sets a new password using the received code.
     *
     * @param context
     * @param email
     * @param code
     * @param password
     */
    public static FooPetition submitCode(Context context, String email, String code, String password) {
        prepare(context);
        FooPetition petition = post(auth("submit-code"), new BaseHandler(), false);
        petition.addParam("email", email);
        petition.addParam("code", code);
        petition.addParam("password", password);
        return petition;
    }


    /**
     * Uploads an image file.
     *
     * @param file
     */


    public static FooPetition uploadFile(Context context, File file) {
        prepare(context);
        // The file is attached after the petition exists because addFile is called on the
        // underlying request returned by getTalab, under the part name image.
        FooPetition ret = post(base("media/image-upload"), new UploadHandler(), false);

        ret.getTalab().addFile("image", file);
        return ret;

    }

    public static FooPetition setLastAccess(Context context, String type) {
        prepare(context);
        // The type value is added as given, with no check.
        FooPetition petition = get(base("requests/access"), new BaseHandler(), false);
        petition.addParam("type", type);
        return petition;
    }

    public static FooPetition getConfigs(Context context) {
        prepare(context);
        return get(base("requests/config"), new ConfigHandler(), false);
    }


    public static FooPetition hideFeedbackMsg(Context context, int brand_id) {
        prepare(context);
        FooPetition petition = get(base("requests/HideFeedbackMsg"), new BaseHandler(), false);
        // Ints are turned into text by concatenation: brand_id 42 is sent as "42".
        petition.addParam("brand_id", brand_id + "");
        return petition;
    }

    public static FooPetition search(Context context,
                                     String countryid,
                                     String regionid,
                                     String subregionid,
                                     String isUsingCoordinates,
                                     String lat,
                                     String lng,
                                     String filterIDs,
                                     String categoryIDs,
                                     String name) {
        prepare(context);
        // The reply is read by the same BranchesHandler as getBranches, getNearbyBranches and
        // getBranchesLoyatly.
        FooPetition petition = get(base("brands/search"), new BranchesHandler(), false);


        // location ids are only sent when they are positive
        if (countryid != null && countryid.length() > 0 && Integer.parseInt(countryid) > 0)
            petition.addParam("countryid", countryid);
        // A non-empty id must be numeric: "12" is sent, "0" or "-3" is dropped, and a value like
        // "abc" makes parseInt throw NumberFormatException before the petition is returned.
        if (regionid != null && regionid.length() > 0 && Integer.parseInt(regionid) > 0)
            petition.addParam("regionid", regionid);
        if (subregionid != null && subregionid.length() > 0 && Integer.parseInt(subregionid) > 0)
            petition.addParam("subregionid", subregionid);
        // Unlike every other search field, isUsingCoordinates is added with no null or empty
        // check.
        petition.addParam("isUsingCoordinates", isUsingCoordinates);

        // Each optional field from here on is skipped when null or empty, so a name of "" sends no
        // name parameter at all.
        if (lat != null && lat.length() > 0)
            petition.addParam("latitude", lat);
        if (lng != null && lng.length() > 0)
            petition.addParam("longitude", lng);
        if (filterIDs != null && filterIDs.length() > 0)
            petition.addParam("filterids", filterIDs);
        if (categoryIDs != null && categoryIDs.length() > 0)
            petition.addParam("categoryids", categoryIDs);
        if (name != null && name.length() > 0)
            petition.addParam("name", name);


        return petition;


    }

    public static FooPetition getBrandInfo(Context context, String brandid) {
        prepare(context);
        FooPetition petition = get(base("brands/info"), new BrandInfoHandler(), false);
        petition.addParam("brandid", brandid);
        return petition;
    }

    /**
     * Gets the branches of a brand.
     *
     * @param brandid
     */

    public static FooPetition getBranches(Context context, String brandid) {
        prepare(context);
        FooPetition petition = get(base("brands/branches"), new BranchesHandler(), false);
        petition.addParam("brandid", brandid);
        return petition;
    }

    public static FooPetition resetCounter(Context context) {
        prepare(context);
        // Sends no parameters of its own.
        return get(auth("reset-counter"), new BaseHandler(), false);
    }

    /**
     * Gets the branches near a location.
     *
     * @param latitude
     * @param longitude
     */

    public static FooPetition getNearbyBranches(Context context, String latitude,
                                                String longitude) {
        prepare(context);
        FooPetition petition = get(base("brands/nearby"), new BranchesHandler(), false);
        petition.addParam("latitude", latitude);
        petition.addParam("longitude", longitude);
        return petition;
    }

    public static FooPetition getBranchesLoyatly(Context context) {
        prepare(context);
        return get(base("brands/branch-loyalty"), new BranchesHandler(), false);
    }

    /**
     * @param loyaltySetId
     */

    public static FooPetition getPointSharing(Context context, String loyaltySetId) {
        prepare(context);
        // Reads its reply with BrandsLoyaltyHandler, the same handler getBrandsLoyalty uses, and
        // narrows it by loyalty set id.
        FooPetition petition = get(base("brands/pointSharing"), new BrandsLoyaltyHandler(), false);
        petition.addParam("loyaltysetid", loyaltySetId);
        return petition;
    }

    /**
     * Recommends a merchant by name.
     *
     * @param brandName
     */

    public static FooPetition recommendMerchant(Context context, String brandName) {
        prepare(context);
        FooPetition petition = get(base("brands/recommend"), new BaseHandler(), false);
        petition.addParam("brandname", brandName);
        return petition;
    }

    /**
     * Gets the details of a transaction.
     *
     * @param transactionId
     */

    public static FooPetition getTransactionDetails(Context context, String transactionId) {
        prepare(context);
        // Uses SingleTransactionHandler for one record, while getTransactionHistory uses
        // TransactionHandler.
        FooPetition petition = get(base("brands/transaction"), new SingleTransactionHandler(), false);
        petition.addParam("transactionid", transactionId);
        return petition;
    }

    /**
     * Gets the transaction history.
     *
     * @param loyaltySetID
     */

    public static FooPetition getTransactionHistory(Context context, String loyaltySetID) {
        prepare(context);
        FooPetition petition = get(base("brands/history"), new TransactionHandler(), false);
        petition.addParam("loyaltysetid", loyaltySetID);
        return petition;
    }

    /**
     * Gets a page of news.
     */

    public static FooPetition getNews(Context context, String countryID, int pageNo,
                                      int itemsPerPage, boolean isPaging) {
        prepare(context);
        FooPetition petition = get(base("news/get"), new NewsHandler(), false);
        // countryid is optional, but page, per_page and paging are always sent; for page 2, 10 per
        // page and paging on, the values are "2", "10" and "true".
        if (countryID != null)
            petition.addParam("countryid", countryID);
        petition.addParam("page", pageNo + "");
        petition.addParam("per_page", itemsPerPage + "");
        petition.addParam("paging", isPaging + "");


        return petition;
    }

    /**
     * @param code
     */

    public static FooPetition submitEmailCode(Context context, String code) {
        prepare(context);
        FooPetition petition = get(auth("submit-email-code"), new BaseHandler(), false);
        petition.addParam("code", code);
        return petition;
    }

    /**
     * @param sms sent only when not null
     */


    public static FooPetition requestEmailCode(Context context, String sms) {
        prepare(context);
        FooPetition petition = get(auth("request-email-code"), new BaseHandler(), false);
        // With sms null the request carries no parameters of its own.
        if (sms != null)
            petition.addParam("sms", sms);


        return petition;
    }

    /**
     * Gets the banners of a country.
     */

    public static FooPetition getBanners(Context context, int countryId) {
        prepare(context);
        // requests/get is one endpoint shared by banners, filters and categories, regions,
        // subregions and countries. The type value picks the data set, and each caller pairs it
        // with the matching handler.
        FooPetition petition = get(base("requests/get"), new BannersHandler(), false);
        petition.addParam("type", "banners");
        petition.addParam("id", countryId + "");
        return petition;
    }


    /**
     * Gets the filters and categories.
     */

    public static FooPetition getAdvancedSearch(Context context) {
        prepare(context);
        FooPetition petition = get(base("requests/get"), new AdvancedSearchHandler(), false);
        // Two types are asked for in one call, joined by a comma, and AdvancedSearchHandler reads
        // both from the single reply.
        petition.addParam("type", "filters,categories");
        return petition;
    }

    /**
     * Gets the regions of a country.
     */

    public static FooPetition getRegions(Context context, String countryId) {
        prepare(context);
        FooPetition petition = get(base("requests/get"), new RegionSubregionHandler(), false);
        petition.addParam("type", "regions");
        // countryId is already a String, so the + "" changes only a null, which becomes the text
        // "null".
        petition.addParam("id", countryId + "");
        return petition;
    }

    /**
     * Gets the subregions of a region.
     *
     * @param regionId
     */

    public static FooPetition getSubRegions(Context context, String regionId) {
        prepare(context);
        FooPetition petition = get(base("requests/get"), new RegionSubregionHandler(), false);
        petition.addParam("type", "subregions");
        petition.addParam("id", regionId + "");
        return petition;
    }

    /**
     * Gets the list of countries.
     */

    public static FooPetition getCountries(Context context) {
        prepare(context);
        FooPetition petition = get(base("requests/get"), new CountriesHandler(), false);
        petition.addParam("type", "countries");
        return petition;
    }

    public static FooPetition getBrandsLoyalty(Context context) {
        prepare(context);
        return get(base("brands/loyalty"), new BrandsLoyaltyHandler(), false);
    }

    /**
     * Checks in at a brand.
     *
     * @param merchantCode
     */

    public static FooPetition checkInBrand(Context context, String merchantCode) {
        prepare(context);
        FooPetition petition = get(base("brands/checkin"), new BaseHandler(), false);
        petition.addParam("merchantcode", merchantCode);
        return petition;
    }

    public static FooPetition fbLogin(Context context,
                                      String email, String FBId, String FBToken) {
        prepare(context);
        FooPetition petition = get(auth("fblogin"), new UserHandler(), false);
        // Email is optional here: null or "" leaves it out, while fbid and fbtoken are always
        // added.
        if (!(email == null || email.isEmpty()))
            petition.addParam("email", email);

        petition.addParam("fbid", FBId);
        petition.addParam("fbtoken", FBToken);
        return petition;
    }

    public static FooPetition register(Context context,
                                       String title, String fname, String lname, String bday,
                                       String phone, String email, String password, String countrycode, String image) {
        prepare(context);
        // register, updateProfile and login use POST, while profile sends similar user fields with
        // GET.
        FooPetition petition = post(auth("register"), new UserHandler(), false);
        petition.addParam("title", title);


        petition.addParam("fname", fname);
        petition.addParam("lname", lname);
        // The birth date is sent only when it has at least two characters, so null, "" or a single
        // character all omit dob; updateProfile and profile use the same test.
        if (bday != null && bday.length() > 1)
            petition.addParam("dob", bday);
        petition.addParam("phone", phone);
        petition.addParam("email", email);
        petition.addParam("password", password);
        petition.addParam("countryid", countrycode);
        petition.addParam("image", image);

        // A fixed flag sent with every registration, always the text "1".
        petition.addParam("new_version", "1");

        return petition;
    }

    public static FooPetition updateProfile(Context context,
                                            String title, String fname, String lname, String bday,
                                            String phone, String email, String password, String country, String image, String code) {
        prepare(context);
        // Unlike register, this also sends a code value and no new_version flag.
        FooPetition petition = post(auth("UpdateProfile"), new UserHandler(), false);
        petition.addParam("title", title);
        petition.addParam("fname", fname);
        petition.addParam("lname", lname);
        if (bday != null && bday.length() > 1)
            petition.addParam("dob", bday);
        petition.addParam("phone", phone);
        petition.addParam("email", email);
        petition.addParam("password", password);
        petition.addParam("countryid", country);
        petition.addParam("image", image);
        petition.addParam("code", code);
        return petition;
    }

    public static FooPetition profile(Context context,

                                      String title, String fname, String lname, String bday,
                                      String email, String phone, String country, String image) {
        prepare(context);
        FooPetition petition = get(auth("profile"), new UserHandler(), false);
        petition.addParam("title", title);
        petition.addParam("fname", fname);
        petition.addParam("lname", lname);
        if (bday != null && bday.length() > 1)
            petition.addParam("dob", bday);
        // Here email is left out only when null, so an empty string is still sent; phone,
        // countryid and image are added whatever their value.
        if (email != null)
            petition.addParam("email", email);
        petition.addParam("phone", phone);
        petition.addParam("countryid", country);

        petition.addParam("image", image);
        return petition;
    }

    public static FooPetition login(Context context,
                                    String username, String password) {
        prepare(context);
        // The reply is read by UserHandler, as for register, fbLogin, updateProfile and profile.
        FooPetition petition = post(auth("login"), new UserHandler(), false);
        petition.addParam("username", username);
        petition.addParam("password", password);

        return petition;
    }

    public static FooPetition getPage(Context context, String name, String contenttype) {
        prepare(context);
        FooPetition petition = get(base("pages/get"), new GetPageHandler(), false);
        // Both values are added as given, with no null or empty check.
        petition.addParam("name", name);
        petition.addParam("contenttype", contenttype);
        return petition;
    }

    public static FooPetition getPushes(Context context) {
        prepare(context);
        return get(base("inbox/get"), new PushesHandler(), false);
    }


    public static FooPetition deleteMessage(Context context, int id) {
        prepare(context);
        FooPetition petition = get(base("inbox/delete"), new BaseHandler(), false);
        // Message id 7 is sent as "7".
        petition.addParam("messageid", id + "");

        return petition;
    }

	public static FooPetition sendAnalytics(Context context,
			String type,String brandId,String referenceId) {
        prepare(context);
        FooPetition petition = get(base("analytics/send"), new BaseHandler(), false);
        petition.addParam("type", type);
        // brandid and referenceid are dropped when null but kept when empty, unlike search, which
        // also drops empty values.
        if(brandId!=null)
        	petition.addParam("brandid", brandId);
        if(referenceId!=null)
        	petition.addParam("referenceid", referenceId);
        return petition;
	}


}
