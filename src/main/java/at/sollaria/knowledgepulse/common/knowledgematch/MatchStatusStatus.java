/*
 * Match states. is() tells whether a possibly null status is in this state and returns false for
 * null.
 */
package at.sollaria.knowledgepulse.common.knowledgematch;

public enum MatchStatusStatus {
    INITIALIZED, RUNNING, FINISHED, DECLINED;

    public boolean is(MatchStatus matchStatus) {
        return matchStatus != null && matchStatus.getStatus() == this;
    }
}
