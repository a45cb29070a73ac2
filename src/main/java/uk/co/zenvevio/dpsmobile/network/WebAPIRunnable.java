/*
 * A task that WebAPIRequestManager can both order in its queue and run.
 */
package uk.co.zenvevio.dpsmobile.network;

public interface WebAPIRunnable extends Runnable, Comparable
{

}
