package com.prirelix;

import com.prirelix.models.BGMResponse;
import com.prirelix.models.Measurement;
import com.prirelix.models.User;

/**
 * Operations exposed once initialization has authenticated.
 */
public interface BGM {
    void predict(Measurement measurement, Response<BGMResponse> bgmResponse);

    void registerUser(User user, Response<User> userResponse);

    void updateUser(User user, Response<User> userResponse);
}
