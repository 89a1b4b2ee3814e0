package at.sollaria.knowledgepulse.business.repository;

import at.sollaria.knowledgepulse.business.model.domain.ServerInfo;
import io.reactivex.Completable;
import io.reactivex.Single;

// Java, because callers use both getCurrentServerInfo() and the property form currentServerInfo.
public interface ServerInfoRepository {
    /** The active server's info: from the server, or the stored copy when it cannot be reached. */
    Single<ServerInfo> getCurrentServerInfo();

    Completable addOrUpdateServerInfo(ServerInfo serverInfo);

    void setActiveServer(ServerInfo serverInfo);

    Single<Boolean> clearData();
}
