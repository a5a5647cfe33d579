/*
 * Stores objects in a ten-way trie keyed by phone-keypad digits. insert converts the search
 * pattern with toDigits, walks one child per digit from the root, creating missing nodes, and
 * appends the object to the last node's list.
 */
package com.vc.data.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * T9 dictionary: each object is stored under the phone-keypad digit sequence of its search pattern
 * ("Anna" under "2662") and is found by any prefix of that sequence.
 */
public class T9Trie<T extends T9Trie.T9SearchableObject> {

    public interface T9SearchableObject {
        String getSearchPattern();

        void setSearchPattern(String pattern);
    }

    /**
     * Index is the key digit: a character found in entry k becomes digit k; key 0 holds only the
     * space, key 1 no letters.
     */
    private static final String[] KEY_LETTERS = {
            " ",
            "",
            "abcабвг",
            "defдеёжз",
            "ghiийкл",
            "jklмноп",
            "mnoрсту",
            "pqrsфхцч",
            "tuvшщъы",
            "wxyzьэюя"
    };

    private final Node<T> mRoot = new Node<>();

    public void insert(T object) {
        String digits = toDigits(object.getSearchPattern());
        Node<T> node = mRoot;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            if (node.children[digit] == null) {
                node.children[digit] = new Node<>();
            }
            node = node.children[digit];
        }
        // A null or empty pattern keeps the object at the root; inserting the same object twice
        // stores it twice.
        node.objects.add(object);
    }

    private static String toDigits(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            if (c >= '0' && c <= '9') {
                digits.append(c);
                continue;
            }
            // Characters on no key are dropped: "Bob 7!" gives 2, 6, 2, 0 for the space, 7 as is
            // and nothing for '!', so "26207".
            for (int key = 0; key < KEY_LETTERS.length; key++) {
                if (KEY_LETTERS[key].indexOf(c) >= 0) {
                    digits.append((char) ('0' + key));
                    break;
                }
            }
        }
        return digits.toString();
    }

    private static final class Node<T> {
        @SuppressWarnings("unchecked")
        final Node<T>[] children = (Node<T>[]) new Node[10];
        final List<T> objects = new ArrayList<>();
    }
}
