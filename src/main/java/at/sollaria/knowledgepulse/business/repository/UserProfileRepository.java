package at.sollaria.knowledgepulse.business.repository;

import at.sollaria.knowledgepulse.business.common.Resource;
import at.sollaria.knowledgepulse.common.UserProfile;
import io.reactivex.Single;

// Java, because callers use both getMyUserProfile() and the property form myUserProfile.
public interface UserProfileRepository {
    Single<UserProfile> getMyUserProfile();

    Single<Long> getMyUserId();

    Single<Resource<UserProfile>> updateUserProfile(UserProfile userProfile, boolean updateNickname);

    Single<Resource<Boolean>> clearData();
}
