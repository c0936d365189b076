package com.zennolor.mandoob.models;

/**
 * An account answer (register, activation, password reset) whose data is the token pair.
 * Java, so that callers may read it both as data and as getData().
 */
public class RegisterResponse extends BaseResponse {
    /**
     * Gson fills this from the JSON "data" key; there is no setter.
     */
    private TokenModel data;

    public TokenModel getData() {
        return data;
    }
}
