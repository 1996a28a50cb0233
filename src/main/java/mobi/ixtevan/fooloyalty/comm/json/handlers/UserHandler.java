/*
 * Builds a User from the "user" object under "response" and also reads three optional integer
 * flags from the same response object: should_validate, phone_exist and email_exist. Error replies
 * are handed to BaseHandler unchanged.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class UserHandler extends BaseHandler {

        private static final String TAG_USER = "user";

        private static final String TAG_SHOULD_VALIDATE = "should_validate";
        private static final String TAG_PHONE_EXIST = "phone_exist";
        private static final String TAG_EMAIL_EXIST = "email_exist";

        public User user;

        /**
         * Each flag starts at -1 and is overwritten only when its key is present, so on a fresh
         * handler -1 means the reply did not include that flag.
         */
        public int shouldvalidate = -1;

        public int phone_exist = -1;
        public int email_exist = -1;








        @Override
        public final void handleSuccess(JSONObject jsonObject) throws Exception {
            // The User is built first, so if constructing it throws, none of the three flags is
            // read.
            user = new User(jsonObject.getJSONObject("response").getJSONObject(TAG_USER));

            if (jsonObject.getJSONObject("response").has(TAG_SHOULD_VALIDATE))
            shouldvalidate  = jsonObject.getJSONObject("response").optInt(TAG_SHOULD_VALIDATE);

            if (jsonObject.getJSONObject("response").has(TAG_PHONE_EXIST))
                phone_exist  = jsonObject.getJSONObject("response").optInt(TAG_PHONE_EXIST);

            if (jsonObject.getJSONObject("response").has(TAG_EMAIL_EXIST))
                email_exist  = jsonObject.getJSONObject("response").optInt(TAG_EMAIL_EXIST);

        }

         @Override
         public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception {
        super.handleError(jsonObject, errorType, description);
    }
}
