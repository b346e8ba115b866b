/*
 * Orders strings alphabetically regardless of case, for sorting raw collections whose elements are
 * all Strings.
 */
package com.zaldavo.batteryplus;

import java.util.Comparator;

  class CaseInsensitiveComparator
    implements Comparator
  {
    final SmsSender sender;

    CaseInsensitiveComparator(SmsSender sender)
    {
      this.sender = sender;
    }
    
    public int compareIgnoreCase(String o1, String o2)
    {
      return o1.compareToIgnoreCase(o2);
    }
    
    @Override
    public int compare(Object o1, Object o2)
    {
      // Any element that is not a String throws ClassCastException here.
      return compareIgnoreCase((String)o1, (String)o2);
    }
  }
