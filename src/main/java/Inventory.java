/**
 * Keeps item stacks as id and count pairs and, after each add or remove, rebuilds Equipment views:
 * one entry per stack plus three arrays grouped by kind. Each rebuild counts the kinds, allocates
 * category arrays of exactly that size, and zeros the counts. It then fills the arrays using the
 * counts as cursors, which end equal to the sizes again. Callers read items and the category
 * arrays directly, and indexOf maps an Equipment index to a position in items.
 */
public final class Inventory {
  /**
   * Each row is {itemId, count}, and the array is null when no stacks exist; ids stay unique
   * because add merges into a matching row.
   */
  int[][] entries = null;
  public Equipment[] items = null;
  public Equipment[] basicItems = null;
  public Equipment[] specialItems = null;
  public Equipment[] toolItems = null;
  /**
   * Per-category sizes: 0 basic, 1 tools, 2 special; reused as fill cursors while the category
   * arrays are rebuilt.
   */
  public int[] categoryCounts = null;

  Inventory() {
    this.categoryCounts = new int[3];

    for(int i = 0; i < this.categoryCounts.length; ++i) {
      this.categoryCounts[i] = 0;
    }

  }

  public final void add(int itemId, int amount) {
    // Negative ids are ignored, leaving every view untouched.
    if(itemId < 0) {
      return;
    }
    boolean found = false;
    if(this.entries != null) {
      for(int i = 0; i < this.entries.length; ++i) {
        if(this.entries[i][0] == itemId) {
          this.entries[i][1] += amount;
          found = true;
          break;
        }
      }
      // A new id is appended as the last row by copying into an array one row longer, so rows keep
      // their insertion order.
      if(!found) {
        int[][] copy = new int[this.entries.length][2];

        int i;
        int j;
        for(i = 0; i < copy.length; ++i) {
          for(j = 0; j < copy[0].length; ++j) {
            copy[i][j] = this.entries[i][j];
          }
        }

        this.entries = null;
        this.entries = new int[copy.length + 1][copy[0].length];

        for(i = 0; i < copy.length; ++i) {
          for(j = 0; j < copy[0].length; ++j) {
            this.entries[i][j] = copy[i][j];
          }
        }

        this.entries[copy.length][0] = itemId;
        // The new row's count is zero from allocation, so += stores exactly amount.
        this.entries[copy.length][1] += amount;
      }
    } else {
      this.entries = new int[1][2];
      this.entries[0][0] = itemId;
      this.entries[0][1] = amount;
    }

    int k;
    for(k = 0; k < this.categoryCounts.length; ++k) {
      this.categoryCounts[k] = 0;
    }

    this.items = null;
    this.items = new Equipment[this.entries.length];

    // kinds 0, 1, 2, 3 and 6 are basic items, 4 tools, 5 special
    for(k = 0; k < this.items.length; ++k) {
      this.items[k] = new Equipment(this.entries[k][0], this.entries[k][1]);
      // Kinds outside 0 to 6 are counted in no category and appear only in items.
      if(this.items[k].kind != 0 && this.items[k].kind != 1 && this.items[k].kind != 2 && this.items[k].kind != 3 && this.items[k].kind != 6) {
        if(this.items[k].kind == 4) {
          ++this.categoryCounts[1];
        } else if(this.items[k].kind == 5) {
          ++this.categoryCounts[2];
        }
      } else {
        ++this.categoryCounts[0];
      }
    }

    if(this.categoryCounts[0] != 0) {
      this.basicItems = new Equipment[this.categoryCounts[0]];
    }

    if(this.categoryCounts[1] != 0) {
      this.toolItems = new Equipment[this.categoryCounts[1]];
    }

    if(this.categoryCounts[2] != 0) {
      this.specialItems = new Equipment[this.categoryCounts[2]];
    }

    // Zeroing again turns the counts into write cursors for the fill pass below.
    for(k = 0; k < this.categoryCounts.length; ++k) {
      this.categoryCounts[k] = 0;
    }

    for(k = 0; k < this.items.length; ++k) {
      if(this.items[k].kind != 0 && this.items[k].kind != 1 && this.items[k].kind != 2 && this.items[k].kind != 3 && this.items[k].kind != 6) {
        if(this.items[k].kind == 4) {
          this.toolItems[this.categoryCounts[1]++] = this.items[k];
        } else if(this.items[k].kind == 5) {
          this.specialItems[this.categoryCounts[2]++] = this.items[k];
        }
      } else {
        this.basicItems[this.categoryCounts[0]++] = this.items[k];
      }
    }

  }

  /**
   * Returns true only when the stack reaches zero and is deleted. A partial decrease changes the
   * count yet returns false, and a null inventory returns false.
   */
  public final boolean remove(int itemId, int amount) {
    boolean removed = false;
    boolean emptied = false;
    int emptiedIndex = 0;
    int k;
    if(this.entries != null) {
      for(k = 0; k < this.entries.length; ++k) {
        if(this.entries[k][0] == itemId) {
          // A request above the held count stops the search, leaving the stack unchanged.
          if(this.entries[k][1] < amount) {
            break;
          }

          this.entries[k][1] -= amount;
          if(this.entries[k][1] == 0) {
            emptied = true;
            emptiedIndex = k;
            break;
          }
        }
      }

      // only an entry whose count dropped to zero is taken out and reported as removed
      if(emptied) {
        if(this.entries.length > 1) {
          // Rows from the emptied index onward shift down by one: with rows A, B, C and index 1,
          // the copy holds A and C.
          int[][] copy = new int[this.entries.length - 1][2];

          int i;
          int j;
          for(i = 0; i < this.entries.length - 1; ++i) {
            if(i >= emptiedIndex) {
              for(j = 0; j < copy[0].length; ++j) {
                copy[i][j] = this.entries[i + 1][j];
              }
            } else {
              for(j = 0; j < copy[0].length; ++j) {
                copy[i][j] = this.entries[i][j];
              }
            }
          }

          this.entries = null;
          this.entries = new int[copy.length][2];

          for(i = 0; i < copy.length; ++i) {
            for(j = 0; j < copy[0].length; ++j) {
              this.entries[i][j] = copy[i][j];
            }
          }
        } else {
          // Removing the only row leaves entries null.
          this.entries = null;
        }

        removed = true;
      }
    }

    for(k = 0; k < this.categoryCounts.length; ++k) {
      this.categoryCounts[k] = 0;
    }

    // All views are cleared first, so an empty inventory ends with null items and null category
    // arrays.
    this.items = null;
    this.basicItems = null;
    this.specialItems = null;
    this.toolItems = null;
    if(this.entries == null) {
      return removed;
    } else {
      this.items = new Equipment[this.entries.length];

      for(k = 0; k < this.items.length; ++k) {
        this.items[k] = new Equipment(this.entries[k][0], this.entries[k][1]);
        if(this.items[k].kind != 0 && this.items[k].kind != 1 && this.items[k].kind != 2 && this.items[k].kind != 3 && this.items[k].kind != 6) {
          if(this.items[k].kind == 4) {
            ++this.categoryCounts[1];
          } else if(this.items[k].kind == 5) {
            ++this.categoryCounts[2];
          }
        } else {
          ++this.categoryCounts[0];
        }
      }

      if(this.categoryCounts[0] != 0) {
        this.basicItems = new Equipment[this.categoryCounts[0]];
      }

      if(this.categoryCounts[1] != 0) {
        this.toolItems = new Equipment[this.categoryCounts[1]];
      }

      if(this.categoryCounts[2] != 0) {
        this.specialItems = new Equipment[this.categoryCounts[2]];
      }

      for(k = 0; k < this.categoryCounts.length; ++k) {
        this.categoryCounts[k] = 0;
      }

      for(k = 0; k < this.items.length; ++k) {
        if(this.items[k].kind != 0 && this.items[k].kind != 1 && this.items[k].kind != 2 && this.items[k].kind != 3 && this.items[k].kind != 6) {
          if(this.items[k].kind == 4) {
            this.toolItems[this.categoryCounts[1]++] = this.items[k];
          } else if(this.items[k].kind == 5) {
            this.specialItems[this.categoryCounts[2]++] = this.items[k];
          }
        } else {
          this.basicItems[this.categoryCounts[0]++] = this.items[k];
        }
      }

      return removed;
    }
  }

  /**
   * Searches the built items by their index field and returns the position in items, or -1 when
   * nothing matches or no items exist.
   */
  public final int indexOf(int itemIndex) {
    if(this.items != null) {
      for(int i = 0; i < this.items.length; ++i) {
        if(this.items[i].index == itemIndex) {
          return i;
        }
      }
    }

    return -1;
  }
}
