/*
 * Holds one AppsPkgs row's package name and Date text, as built by MessageDatabase.getAppPackages.
 */
package app.chatdb;

public class PackageEntry {
    String pkgName;
    String date;

    public PackageEntry(String pkgName, String date) {
        this.pkgName = pkgName;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getPkgName() {
        return pkgName;
    }
}
