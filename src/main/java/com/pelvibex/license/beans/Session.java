package com.pelvibex.license.beans;

/**
 * The session of the user of the licensing application on whose behalf a
 * listener acts.
 */
public class Session
{
}
