package unnamed;

/**
 * One shared ApiService, built once at class load against the SoundCloud API base URL.
 */
public class ApiClient {

    private static final aaz retrofit = new aaz.a()
            .a("https://api.soundcloud.com")
            .a(abc.a())
            .a();

    private static final ApiService api = retrofit.a(ApiService.class);

    public static ApiService getApi() {
        return api;
    }
}
