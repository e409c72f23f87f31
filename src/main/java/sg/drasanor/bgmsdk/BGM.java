/*
 * Declares asynchronous calls that make a prediction from a measurement and that register or
 * update a user, each answering through the given Response callback.
 */
package sg.drasanor.bgmsdk;

import sg.drasanor.bgmsdk.models.BGMResponse;
import sg.drasanor.bgmsdk.models.Measurement;
import sg.drasanor.bgmsdk.models.User;

/**
 * Operations exposed once initialization has authenticated.
 */
public interface BGM {
    void predict(Measurement measurement, Response<BGMResponse> bgmResponse);

    void registerUser(User user, Response<User> userResponse);

    void updateUser(User user, Response<User> userResponse);
}
