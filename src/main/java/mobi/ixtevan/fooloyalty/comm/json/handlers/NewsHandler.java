/*
 * Parses one page of a news listing from the "response" object. The "items" array becomes a list
 * of News objects, and the same object supplies paging data: the total count, the current and last
 * page numbers, and a has-more flag.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class NewsHandler extends BaseHandler {

        private static final String TAG_NEWS = "items";
        private static final String TAG_TOTAL = "total";
        private static final String TAG_CURRENT_PAGE = "current_page";
        private static final String TAG_LAST_PAGE = "last_page";
        private static final String TAG_HAS_MORE = "has_more";



        public ArrayList<News> news;

        public int total;
        public int currentPage;
        public int lastPage;
        public boolean hasMore;



        @Override
        public final void handleSuccess(JSONObject jsonObject) throws Exception {
            JSONObject response  = jsonObject.getJSONObject("response");
            // The items array is parsed before the paging fields, so if parsing it throws, none of
            // total, currentPage, lastPage or hasMore is updated.
            news = News.parseItems(response.getJSONArray(TAG_NEWS));

            total  = response.optInt(TAG_TOTAL);

            currentPage = response.optInt(TAG_CURRENT_PAGE);

            lastPage = response.optInt(TAG_LAST_PAGE);

            hasMore = response.optBoolean(TAG_HAS_MORE);



        }
    }
