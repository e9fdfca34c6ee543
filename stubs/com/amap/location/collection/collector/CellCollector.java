// Stand-in for the AMap location SDK's cell collector (vendor code): only the record it hands to
// FpsBufferBuilder.
package com.amap.location.collection.collector;

import com.amap.location.support.bean.cell.AmapCell;

import java.util.ArrayList;

public class CellCollector {

  public static class CellInfo {
    public ArrayList<AmapCell> cells = new ArrayList<>();
    public ArrayList<AmapCell> historyCells = new ArrayList<>();
    public String key;
    public byte type;
  }
}
