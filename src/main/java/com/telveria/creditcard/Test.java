/*
 * Standalone entry point that only prints 8 to standard output.
 */
package com.telveria.creditcard;

import java.util.ArrayList;

public class Test
{
    ArrayList arrayList;
    public static void main(String[] args) {
        System.out.println(8);

    }

}
