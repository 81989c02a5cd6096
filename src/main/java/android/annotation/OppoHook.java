/*
 * Declares an annotation with three required members, two drawn from one-value enums and one free
 * text; CLASS retention keeps it in class files but out of reach of runtime reflection.
 */
package android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member the maker added to a framework class: what kind of change it is, for which
 * ROM, and a note on why.
 */
@Retention(RetentionPolicy.CLASS)
public @interface OppoHook {

    OppoHookType level();

    OppoRomType property();

    String note();

    enum OppoHookType {
        NEW_FIELD
    }

    enum OppoRomType {
        OPPO
    }
}
