/*
 * Declares Sha1Model as a class with no properties or members.
 */
package com.norvaria.driver.model

class Sha1Model
