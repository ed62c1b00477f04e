package com.sytetor.snapcheats.common.solver;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Word tree stored as first-child/next-sibling links. down is a node's first child and right is
 * its next sibling. The root carries no letter.
 */
public class Dawg {
    DawgNode mRoot;

    public Dawg() {
        mRoot = new DawgNode();
    }

    /**
     * New letters are appended at the end of a sibling chain, so siblings keep insertion order. An
     * empty word changes nothing.
     */
    public void addWord(String word) {
        DawgNode currentNode = mRoot;
        char c;

        for (int i = 0; i < word.length(); i++) {
            c = word.charAt(i);

            if (currentNode.down == null) {
                // Add a new letter node for this
                currentNode.down = new DawgNode();
                currentNode = currentNode.down;
                currentNode.value = c;
            } else {
                if (currentNode.down.value == c) {
                    // Already the right letter, move to it
                    currentNode = currentNode.down;
                } else {
                    // Going to have to search to right and maybe create a new node
                    currentNode = currentNode.down;
                    DawgNode foundNode = null;

                    // Search right until we find or end
                    while (currentNode.right != null) {
                        if (currentNode.right.value == c) {
                            foundNode = currentNode.right;
                            break;
                        }

                        currentNode = currentNode.right;
                    }

                    if (foundNode == null) {
                        // Not found, create right, and let's continue
                        currentNode.right = new DawgNode();
                        currentNode = currentNode.right;
                        currentNode.value = c;
                    } else {
                        currentNode = foundNode;
                    }
                }
            }

            // Only the last letter's node is flagged, so a prefix stays a non-word unless it is
            // added itself.
            if (i == word.length()-1) {
                // This is a word
                currentNode.is_word = true;
            }
        }
    }

    public void clear() {
        mRoot = new DawgNode();
    }

    /**
     * Returns the node reached by following word, or null if any letter is missing. An empty word
     * returns the root.
     */
    public DawgNode getNodeForPath(String word) {
        DawgNode currentNode = mRoot;
        char c;

        for (int i = 0; i < word.length(); i++) {
            c = word.charAt(i);

            if (currentNode.down == null) {
                // Should have found at least the child
                return null;
            } else {
                if (currentNode.down.value == c) {
                    // Already the right letter, move to it
                    currentNode = currentNode.down;
                } else {
                    // Going to have to search to right
                    currentNode = currentNode.down;
                    DawgNode foundNode = null;

                    // Search right until we find or end
                    while (currentNode.right != null) {
                        if (currentNode.right.value == c) {
                            foundNode = currentNode.right;
                            break;
                        }

                        currentNode = currentNode.right;
                    }

                    if (foundNode == null) {
                        // Not found, no valid path
                        return null;
                    }

                    currentNode = foundNode;
                }
            }
        }

        return currentNode;
    }

    /**
     * True when word is a prefix of some stored path, even if it is not a word itself. An empty
     * word gives false.
     */
    public boolean isValidPath(String word) {
        DawgNode currentNode = mRoot;
        char c;
        boolean valid = false;

        for (int i = 0; i < word.length(); i++) {
            c = word.charAt(i);

            if (currentNode.down == null) {
                // Should have found at least the child
                return false;
            } else {
                if (currentNode.down.value == c) {
                    // Already the right letter, move to it
                    currentNode = currentNode.down;
                } else {
                    // Going to have to search to right
                    currentNode = currentNode.down;
                    DawgNode foundNode = null;

                    // Search right until we find or end
                    while (currentNode.right != null) {
                        if (currentNode.right.value == c) {
                            foundNode = currentNode.right;
                            break;
                        }

                        currentNode = currentNode.right;
                    }

                    if (foundNode == null) {
                        // Not found, no valid path
                        return false;
                    }

                    currentNode = foundNode;
                }
            }

            if (i == word.length()-1) {
                // Made it to here, then it is valid
                valid = true;
            }
        }

        return valid;
    }

    public boolean isValidWord(String word) {
        DawgNode currentNode = mRoot;
        char c;
        boolean valid = false;

        for (int i = 0; i < word.length(); i++) {
            c = word.charAt(i);

            if (currentNode.down == null) {
                // Should have found at least the child
                return false;
            } else {
                if (currentNode.down.value == c) {
                    // Already the right letter, move to it
                    currentNode = currentNode.down;
                } else {
                    // Going to have to search to right
                    currentNode = currentNode.down;
                    DawgNode foundNode = null;

                    // Search right until we find or end
                    while (currentNode.right != null) {
                        if (currentNode.right.value == c) {
                            foundNode = currentNode.right;
                            break;
                        }

                        currentNode = currentNode.right;
                    }

                    if (foundNode == null) {
                        // Not found, no valid path
                        return false;
                    }

                    currentNode = foundNode;
                }
            }

            // Unlike isValidPath, the final node must also carry the word flag.
            if (i == word.length()-1 && currentNode.is_word) {
                // Made it to here, then it is valid
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Format: an optional line starting with "v", then the node count, then one 16-hex-digit line
     * per node in index order. Lines of other lengths are skipped. All nodes are created up front
     * so links can point forward.
     */
    public void loadDict(BufferedReader dictFile) throws IOException {
        this.clear();
        String line = dictFile.readLine();
        if (line.startsWith("v")) {
            // Version
            line = dictFile.readLine();
        }

        if (line != null) {
            int numNodes = Integer.valueOf(line);
            DawgNode[] nodes = new DawgNode[numNodes];
            for (int i = 0; i < numNodes; i++) {
                nodes[i] = new DawgNode();
            }

            int nodeIndex = 0;

            while ((line = dictFile.readLine()) != null) {
                if (line.length() == 16) {
                    String flags_string = line.substring(0, 8);
                    String val_string = line.substring(8,16);

                    // In the first 8 digits, bit 0 is the word flag and bits 8 and up are the
                    // 1-based right index, where 0 means none. In the last 8 digits, the low byte
                    // is the letter and the rest is the 1-based down index. For example,
                    // "0000030100000261" is a word node for 'a' with right = nodes[2] and down =
                    // nodes[1].
                    int val = Integer.parseInt(val_string, 16);
                    nodes[nodeIndex].value = (char)(val & 0xFF);
                    int down_node = val >> 8;
                    if (down_node != 0) {
                        //Convert node index to 0 based
                        down_node--;
                        nodes[nodeIndex].down = nodes[down_node];
                    }

                    int flags = Integer.parseInt(flags_string, 16);
                    nodes[nodeIndex].is_word = ((flags & 0x01) == 0x01);
                    int right_node = flags >> 8;
                    if (right_node != 0) {
                        //Convert node index to 0 based
                        right_node--;
                        nodes[nodeIndex].right = nodes[right_node];
                    }

                    nodeIndex++;
                }
            }

            // The first node in the file becomes the root.
            mRoot = nodes[0];
        }
    }

    /**
     * Only clears the word flag. The nodes stay, so the word still passes isValidPath and its
     * longer words remain reachable.
     */
    public void removeWord(String word) {
        DawgNode node = getNodeForPath(word);
        if (node != null)
            node.is_word = false;
    }
}
