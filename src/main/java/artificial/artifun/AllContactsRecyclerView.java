package artificial.artifun;

/**
 * One row of the all-contacts list. generatedNumber marks the row made from a typed number that
 * is no contact's.
 */
public class AllContactsRecyclerView {
    private String name;
    private String number;
    private String image;
    private String type;
    private boolean inGroup = false;
    public boolean generatedNumber = false;

    public AllContactsRecyclerView(String name, String number, String image, String type) {
        this.name = name;
        this.number = number;
        this.image = image;
        this.type = type;
    }

    public String getName() { return name; }

    public String getNumber() { return number; }

    public String getImg() { return image; }

    public String getType() { return type; }

    public boolean getInGroup() { return inGroup; }

    public void setInGroup(boolean inGroup) { this.inGroup = inGroup; }
}
