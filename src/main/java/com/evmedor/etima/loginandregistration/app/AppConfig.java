/*
 * Holds constants that classes share by implementing this interface. Endpoint URLs are built once,
 * when the class loads, from a server root read from a system property. Key strings name intent
 * extras, SharedPreferences entries and JSON fields, and pairs of int values mark create or edit
 * mode.
 */
package com.evmedor.etima.loginandregistration.app;

/**
 * Config file to store constants and remote URL
 */
public interface AppConfig {
    //Remote Database; the system property "etima.server" points the app at another server
     String BASE_URL = System.getProperty("etima.server", "https://ticket.example") + "/v1";
     /**
      * This is the same root without the "/v1" segment. Only the avatar URL is built from it.
      */
     String BASE_URL_PROD = System.getProperty("etima.server", "https://ticket.example");

    //Events
    String CREATE_EVENT_URL = BASE_URL+"/events";
    /**
     * The create and update constants hold the same path, so both point at the same URL.
     */
    String UPDATE_EVENT_URL = BASE_URL+"/events";


    //Company
    String CREATE_COMPANY_URL = BASE_URL+"/company";
    String UPDATE_COMPANY_URL= BASE_URL+"/company";


    String URL_LOGIN = BASE_URL+"/login";
    String URL_REGISTER = BASE_URL+"/register";

    String URL_GET_QRC_TASK_MOVIE = BASE_URL+"/tasks/qrcodeKey";
    String URL_GET_QRC_TASK = BASE_URL+"/tasks";
    /**
     * The trailing slash lets callers append a task identifier directly.
     */
    String URL_UPDATE_QRC_TASK = BASE_URL+"/tasks/";
    String URL_SAVE_QRC_TASK = BASE_URL+"/tasks";
    /**
     * Ends in a slash so that a user identifier can be appended.
     */
    String URL_UPDATE_USER_LOCKING = BASE_URL+"/users/";

    //EVENT LIST
    String URL_GET_EVENT_LIST = BASE_URL+"/events";

    String USER_LIST_URL = BASE_URL+"/users";
    String USER_AVATAR_URL = BASE_URL_PROD+"/events/avatar_homme.jpg";



    //Mode Keys
    String KEY_EVENT_MODE = "keyEventMode";
    /**
     * These are the values stored under KEY_EVENT_MODE: 0 means create and 1 means edit. The
     * company and user mode pairs below follow the same scheme.
     */
    int KEY_EVENT_CREATE_MODE =0;
    int KEY_EVENT_EDIT_MODE = 1;

    //Mode Keys
    String KEY_COMPANY_MODE = "keyCompanyMode";
    int KEY_COMPANY_CREATE_MODE =0;
    int KEY_COMPANY_EDIT_MODE = 1;

    //Login user
    String KEY_IS_LOGGED_IN = "isLoggedIn";

    //Has at least one event
    String KEY_HAS_AT_LEAST_ONE_EVENT = "hasAtLeastOneEvent";
    String KEY_IS_LOGGED_IN_API_KEY = "isLoggedInAPIKey";
    String KEY_IS_LOGGED_IN_COMPANY_ID = "isLoggedInCompanyId";

    //Company Keys
    String KEY_COMPANY = "company";
    /**
     * Plain keys such as "id", "name" and "email" recur for company, user and event, so each one
     * is only unambiguous inside its own object.
     */
    String KEY_COMPANY_ID = "id";
    String KEY_COMPANY_ID_EXTENDED = "companyId";
    String KEY_COMPANY_NAME = "name";
    String KEY_COMPANY_DIRECTOR = "leader";
    String KEY_COMPANY_CITY = "city";
    String KEY_COMPANY_COUNTRY = "country";
    String KEY_COMPANY_ADDRESS = "address";
    String KEY_COMPANY_EMAIL = "email";
    String KEY_COMPANY_TELEPHONE = "telephone";
    String KEY_COMPANY_BRANCH = "branch";
    String KEY_COMPANY_WEBSITE = "website";
    String KEY_COMPANY_LOGO = "logo";

    //USER Keys
    String KEY_USERS = "users";
    String KEY_USER = "user";
    String KEY_USER_MODE = "keyUserMode";
    int KEY_USER_CREATE_MODE =0;
    int KEY_USER_EDIT_MODE = 1;

    String KEY_USER_ID = "id";
    String KEY_USER_PARENT_ID = "parent_id";
    String KEY_USER_NAME = "name";
    String KEY_USER_EMAIL = "email";
    String KEY_USER_ROLE = "role";
    String KEY_USER_API_KEY = "api_key";
    String KEY_USER_CREATED_AT = "created_at";
    String KEY_USER_API_ID = "api_id";
    /**
     * This is an HTTP header name, not a JSON field.
     */
    String KEY_USER_HEADER_AUTHORISATION = "Authorization";


    //EVENT Keys
    String KEY_EVENT = "event";
    String KEY_EVENT_ID = "id";
    String KEY_EVENT_ID_EXTENDED = "eventId";
    String KEY_EVENT_NAME = "name";
    String KEY_EVENT_DIRECTOR = "director";
    String KEY_EVENT_GENRE = "genre";
    String KEY_EVENT_PLACE = "place";
    String KEY_EVENT_CITY = "city";
    String KEY_EVENT_COUNTRY= "country";

    String KEY_EVENT_DATE_OF_EVENT= "dateOfEvent";
    String KEY_EVENT_TIME_OF_STARTING = "timeOfStarting";
    String KEY_EVENT_TIME_OF_ENTRY= "timeOfEntry";
    String KEY_EVENT_NUMBER_OF_RANGE="numberOfRange";
    String KEY_EVENT_NUMBER_OF_SEAT="numberOfSeat";
    String KEY_EVENT_PRICE_LABEL="priceLabel";
    String KEY_EVENT_PRICE="price";
    String KEY_EVENT_POSTER="poster";

    //QR Code key
    String QR_CODE_KEY="qrcodeKey";
}
