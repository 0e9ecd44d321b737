/*
 * Declares the Retrofit GET /tracks search, which sends the client id, query text and result limit
 * as query parameters and returns a list of Track.
 */
package unnamed;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The catalogue's track search, as ApiClient builds it.
 */
public interface ApiService {

    @GET("/tracks")
    Call<List<Track>> searchTracks(@Query("client_id") String clientId, @Query("q") String query,
                                   @Query("limit") String limit);
}
