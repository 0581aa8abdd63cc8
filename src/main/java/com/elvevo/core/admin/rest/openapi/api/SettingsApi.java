package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.DeviceType;
import com.elvevo.core.admin.rest.openapi.model.Terminal;
import com.elvevo.core.admin.rest.openapi.model.UpdateTerminalRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SettingsApi {
    /**
     * Settings of a terminal.
     *
     * @param terminalId terminal number
     * @return Call&lt;Terminal&gt;
     */
    @GET("terminals/{terminalId}")
    Call<Terminal> loadTerminal(@Path("terminalId") String terminalId);

    /**
     * EMV settings of a device type on a terminal.
     *
     * @param terminalId terminal number
     * @param deviceType device type
     * @param version    device firmware version, optional
     * @return Call&lt;DeviceType&gt;
     */
    @GET("terminals/{terminalId}/devices/{deviceType}")
    Call<DeviceType> loadDeviceType(@Path("terminalId") String terminalId, @Path("deviceType") String deviceType,
                                    @Query("version") String version);

    /**
     * Replaces the taxes and tips of a terminal.
     *
     * @param terminalId            terminal number
     * @param updateTerminalRequest the full sets of taxes and tips
     * @return Call&lt;Terminal&gt;
     */
    @Headers({"Content-Type:application/json"})
    @PATCH("terminals/{terminalId}")
    Call<Terminal> updateTerminal(@Path("terminalId") String terminalId, @Body UpdateTerminalRequest updateTerminalRequest);

    /**
     * Closes the open batch of a terminal.
     *
     * @param terminalId terminal number
     * @return Call&lt;Terminal&gt;
     */
    @POST("terminals/{terminalId}/endOfDay")
    Call<Terminal> endOfDay(@Path("terminalId") String terminalId);
}
