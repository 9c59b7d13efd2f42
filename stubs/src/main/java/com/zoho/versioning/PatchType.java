// Stand-in for the maker's versioning library (not on any registry): how a patch version relates to the installed one.
package com.zoho.versioning;

public enum PatchType {
    SAME, MAJOR, MINOR, MAINTENANCE, LOWER
}
