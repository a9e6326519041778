/*
 * Declares an interface with no members, so any class may implement it.
 */
package net.telteria.nordelia.networking.Interface

interface FeedInterface
