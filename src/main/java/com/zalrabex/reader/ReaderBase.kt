/*
 * Declares an abstract base class that has no members.
 */
package com.zalrabex.reader

abstract class ReaderBase {

}
