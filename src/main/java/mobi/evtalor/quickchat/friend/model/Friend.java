/*
 * Holds one chat contact as Gson reads and writes it. Id, name, last visit, version, new-message
 * count and the removing and removed flags are serialized. The network status is transient and
 * exists only in memory. The status is an int where 1 means online and 0 offline. It is set
 * through online(), offline() or setNetworkStatus and read back by isOnline, isOffline and
 * getStatusRes. The new-message counter is raised by the increaseNumberNewMessages overloads and
 * reset by clearNumberNewMessages.
 */
package mobi.evtalor.quickchat.friend.model;

import mobi.evtalor.quickchat.R;

import com.google.gson.annotations.SerializedName;

/**
 * One annotation string below differs from its field name: removed is tagged "possibleFriend".
 * Renaming the field leaves its tag unchanged.
 */
public class Friend {
    @SerializedName("userId")
    private long userId;
    @SerializedName("removing")
    private boolean removing;
    @SerializedName("possibleFriend")
    private boolean removed;
    @SerializedName("name")
    private String name;
    @SerializedName("lastVisitDate")
    private long lastVisitDate;
    @SerializedName("version")
    private int version;
    /**
     * Transient, so Gson skips it and a freshly deserialized friend starts at 0, which counts as
     * offline until online() is called. Values other than 0 and 1 make both isOnline and isOffline
     * return false.
     */
    private transient int networkStatus;
    @SerializedName("numberNewMessages")
    private int numberNewMessages;

    public boolean isOnline() {
        return networkStatus == 1;
    }

    public boolean isOffline() {
        return networkStatus == 0;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRemoving(boolean removing) {
        this.removing = removing;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * A user id of 0 is taken as a removed profile; 0 is also the long default, so a friend whose
     * JSON lacks userId counts as removed.
     */
    public boolean isProfileRemoved() {
        return userId == 0L;
    }

    public boolean isRemoving() {
        return removing;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(long lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    /**
     * Any status other than 1, including values outside 0 and 1, picks the offline string.
     */
    public int getStatusRes() {
        return networkStatus == 1 ? R.string.online : R.string.offline;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void offline() {
        this.networkStatus = 0;
    }

    public void online() {
        this.networkStatus = 1;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setNumberNewMessages(int numberNewMessages) {
        this.numberNewMessages = numberNewMessages;
    }

    public int getNumberNewMessages() {
        return numberNewMessages;
    }

    public void increaseNumberNewMessages() {
        numberNewMessages++;
    }

    /**
     * Adds the given amount with no bounds check, so a negative number lowers the count.
     */
    public void increaseNumberNewMessages(int number) {
        numberNewMessages += number;
    }

    public void clearNumberNewMessages() {
        numberNewMessages = 0;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "userId=" + userId +
                ", removed=" + removed +
                ", version=" + version +
                ", networkStatus=" + networkStatus +
                '}';
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
