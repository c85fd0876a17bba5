/*
 * Declares an empty package-private class with no members.
 */
package com.garvitia.widget;

class TabsPlaceholder {
}
