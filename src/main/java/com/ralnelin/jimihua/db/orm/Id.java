/*
 * A Property subtype that declares no members of its own.
 */
package com.ralnelin.jimihua.db.orm;

public class Id extends Property {
}
