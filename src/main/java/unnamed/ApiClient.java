package unnamed;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared ApiService, built once at class load against the SoundCloud API base URL, or against
 * the URL in the system property soundcloud.api when it is set.
 */
public class ApiClient {

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("soundcloud.api", "https://api.soundcloud.com"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static final ApiService api = retrofit.create(ApiService.class);

    public static ApiService getApi() {
        return api;
    }
}
