/*
 * Plain data holder for one contact row. The image is a content Uri string, null for a letter
 * avatar, or "noImage" for none. A state of "0" marks a highlighted row. The unread count is kept
 * as a numeric string. The boolean flags are UI state that the adapter reads and, for checked,
 * toggles.
 */
package artificial.artifun;

public class ContactsRecyclerView {
    private String name;
    private String number;
    private String image;
    private String state;
    private String number1;
    private String time;
    /**
     * When non-null, this must parse as an integer, because the adapter calls Integer.valueOf on
     * it.
     */
    private String unreadNum;
    /**
     * All flags start false. checked is flipped by the adapter's click handlers.
     */
    private boolean checked = false;
    private boolean hide = false;
    private boolean filter = false;
    private boolean inGroup = false;
    private boolean inGroupLine = false;
    /**
     * When true, the adapter shows the row's additional text view.
     */
    private boolean firstGroupMember = false;

    /**
     * Copies only six string fields: name, number, image, state, number1 and time. unreadNum stays
     * null and every flag resets to false.
     */
    public ContactsRecyclerView(ContactsRecyclerView cont){
        name = cont.name;
        number = cont.number;
        image = cont.image;
        state = cont.state;
        number1 = cont.number1;
        time = cont.time;
    }

    /**
     * The image comes first in the parameter order, before name.
     */
    public ContactsRecyclerView(String image, String name, String number, String state, String number1, String time, String unreadNum) {
        this.name = name;
        this.number = number;
        this.image = image;
        this.state = state;
        this.number1 = number1;
        this.time = time;
        this.unreadNum = unreadNum;
    }

    public void setFirstGroupMember(boolean firstGroupMember) {
        this.firstGroupMember = firstGroupMember;
    }

    public boolean getFirstGroupMember() {
        return firstGroupMember;
    }

    public void setInGroupLine(boolean inGroupLine) {
        this.inGroupLine = inGroupLine;
    }

    public boolean getInGroupLine() {
        return inGroupLine;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public boolean getInGroup() {
        return inGroup;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public boolean getFilter() {
        return filter;
    }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean getChecked() { return checked; }

    public String getTime() { return time; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() { return number; }

    public String getNumber1() { return number1; }

    public void setNumber(String number) { this.number = number; }

    public String getImg() {
        return image;
    }

    public void setImg(String image) {
        this.image = image;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) { this.state = state; }

    public String getUnreadNum() { return unreadNum; }

    public void setUnreadNum(String unreadNum) { this.unreadNum = unreadNum; }
}
