/*
 * Marks a member that touches another mod's classes: it may only run when that mod is loaded,
 * which its callers check through Mods first.
 */
package com.talvoza.matter_manipulator.asm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface Optional {

    /**
     * The id of the mod that the member needs.
     */
    String value();
}
