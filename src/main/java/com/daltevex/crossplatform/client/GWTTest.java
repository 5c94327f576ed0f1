package com.daltevex.crossplatform.client;

/**
 * Has no members.
 */
public class GWTTest {

}
