/*
 * Checks that ConcurrentLinkedHashSet keeps first-insertion order and ignores a repeated add. An
 * iteration begun before changes still sees the elements as they were.
 */
package com.daltevex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConcurrentLinkedHashSetTest {

    @Test
    void iteratingWhileTheSetChangesSeesTheOldElementsAndKeepsInsertionOrder() {
        Set<String> set = new ConcurrentLinkedHashSet<>();
        set.add("c");
        set.add("a");
        set.add("b");
        set.add("a");
        List<String> seen = new ArrayList<>();
        for (String s : set) {
            seen.add(s);
            set.remove("a");
            set.add("d");
        }
        // "a", removed during the first step, is still seen; "d", added then, is not.
        assertEquals(List.of("c", "a", "b"), seen);
        assertEquals(List.of("c", "b", "d"), new ArrayList<>(set));
    }
}
