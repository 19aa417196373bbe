package com.selbero.azimov.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtil {
    
    /**
     * Source elements come first, then target; both arrays must be non-null.
     */
    public static String[] combineStringArrays(String[] source, String[] target) {
        String[] result = new String[source.length + target.length];
        System.arraycopy(source, 0, result, 0, source.length);
        System.arraycopy(target, 0, result, source.length, target.length);
        return result;
    }
    /**
     * Tests if the object is in the array
     * 
     * @param array           the array
     * @param object          the object
     * 
     * @return true if the element is found, false otherwise
     */
    public static < T > boolean contains(
            @Nullable T[] array, @Nullable T object
            ) {
        boolean found = false;

        // A null array gives false; a null element in the array throws, because equals is called
        // on that element.
        if (array != null) {
            // Iterate the array and find the element
            for (T curObject : array) {
                // Compare the elements
                if (curObject.equals(object)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Tests if the object is in the array
     * 
     * @param array           the string array
     * @param object          the object
     * @param trimElements    true if string elements in the array should be trimmed
     *                        for whitespace prior to the comparison
     * @return true if the element is found, false otherwise
     */
    public static boolean containsString(String[] array, String object, boolean trimElements) {

        boolean found = false;

        // Iterate the array and find the element
        for (String curObject : array) {
            // Trim curObject for whitespace before the comparison, if necessary
            if(curObject != null && trimElements) {
                curObject = curObject.trim();
            }

            // Compare the elements
            if (TextUtils.equals(curObject, object)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Tests if the outer string array contains all elements of the
     * inner string array
     *
     * @param outerData    the outer string array which may contain all of the elements
     *                     of the inner string array
     * @param innerData    the inner string array that we are checking to see if the outer
     *                     string array contains all of its elements
     * @return true if the outer array contains all elements of the inner array,
     * false otherwise
     */
    public static boolean containsAllElements(String[] outerData, String[] innerData) {
        boolean foundAllElements = false;

        // Will be true if the inner data is empty
        if (innerData.length == 0) {
            foundAllElements = true;
        } else {
            for (String subquery : innerData) {
                if (containsString(outerData, subquery, false)) {
                    foundAllElements = true;
                } else {
                    foundAllElements = false;
                    break;
                }
            }
        }
        return foundAllElements;
    }
    
    /**
     * Join list into a string
     * 
     * @param list a list to be combined into a string
     * @param glue the delimiter to be used between list items
     * @return a string representation of the list
     */
    public static String joinArrayList(List<?> list, String glue) {
        // For the list [a, b, c] with glue "," the result is "a,b,c"; null elements are written as
        // "null".
        String combinedString;
        
        // Initialize the combined string to the empty string
        if(list == null || list.size() == 0) {
            combinedString = "";
            
        } else {
            // Setup the initial combined string to the first list element
            int size = list.size();
            if(size == 1) {
                combinedString = String.valueOf(list.get(0));
                
            } else {
                combinedString = String.valueOf(list.get(0));
                
                // Iterate through the rest of the list, adding each element
                // to the combined string
                for(int i = 1; i < size; i++) {
                    // Add the glue and the next list element to the combined string
                    combinedString += glue + list.get(i);    
                }   
            }
        }
        
        return combinedString;
    }

    /**
     * Join elements into a string
     *
     * @param firstElem a first element
     * @param beginIter start of the iterative string
     * @param separator the separator placed between iterated elements
     * @param defaultWhereClause the value returned when there are no elements
     * @param iterElements a list to be combined into a string
     * @return the built string
     */
    public static String buildString(String firstElem,
                                         String beginIter,
                                         String separator,
                                         String defaultWhereClause,
                                         String... iterElements) {
        String combinedString = defaultWhereClause;
        boolean first = true;

        if (null != iterElements && iterElements.length > 0) {
            for (String element : iterElements) {
                // The first element replaces the default clause with firstElem. For instance,
                // firstElem "WHERE ", beginIter "x=" and the elements a and b, with separator
                // " OR ", give "WHERE x=a OR x=b".
                if (first) {
                    combinedString = firstElem;
                    first = false;
                } else if (combinedString.length() > firstElem.length()) {
                    combinedString += separator;
                }
                combinedString += beginIter + element;
            }
        }

        return combinedString;
    }


    public static String[] convertArrayListToArray(ArrayList<String> arrayList) {
        String[] stockArr = new String[arrayList.size()];

        stockArr = arrayList.toArray(stockArr);

        return stockArr;
    }

    public static Object[] remove(Object[] src, Object item) {
        // The result holds the elements of src that are not equal to item, in an array of the
        // same type as src.
        Object[] dst = Arrays.copyOf(src, src.length);
        int idx = 0;
        if (dst.length > 0) {
            for (Object info : src) {
                if (!info.equals(item)) {
                    dst[idx++] = info;
                }
            }
        }
        return Arrays.copyOf(dst, idx);
    }

    /**
     * Reverse the given array
     *
     * @param array the array to reverse
     * @param <T>   the type of the item
     * @return the reversed array
     */
    public static <T> T[] reverse(T[] array) {
        // The array is reversed in place and returned as the same object; for an odd length the
        // middle element stays where it is.
        for (int i = 0; i < array.length / 2; i++) {
            T temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }
        return array;
    }


}
