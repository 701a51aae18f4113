/*
 * Abstract client whose isAvailable returns the chained a().f() boolean.
 */
package app.honor;

public abstract class HonorCloudClient extends com.hihonor.cloudservice.support.api.clients.a_2 {

	public boolean isAvailable() {
		return a().f();
	}
}
