/*
 * Resets the shared static state in mainFunctions: removal mode, group selection lists and flag,
 * filters and the current name and number. It then ends the adapter's selection mode by zeroing
 * its counter, if an adapter exists.
 */
package artificial.artifun;

public class DataClearPart {
    public void clearDataFromMain() {
        mainFunctions.smsRemoveIsActive = false;

        mainFunctions.groupSelectContactsChanged.clear();
        mainFunctions.groupSelectContacts.clear();
        mainFunctions.groupSelect = false;

        mainFunctions.allContacts = false;
        mainFunctions.filterNotContact = false;

        mainFunctions.Name = "";
        mainFunctions.Number = "";

        if (mainFunctions.ContAdapt != null)
            mainFunctions.ContAdapt.shortAddFunc = 0;
    }
}
