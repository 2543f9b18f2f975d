package com.google.ads.mediation;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/** Both mediation listeners in one object, handing each event (with its error code) to a sink. */
public final class Listeners {
	public static Object to(Consumer<String> sink) {
		return Proxy.newProxyInstance(Listeners.class.getClassLoader(),
				new Class<?>[] {MediationBannerListener.class, MediationInterstitialListener.class}, (proxy, method, args) -> {
					sink.accept(method.getName() + (args.length > 1 ? " " + args[1] : ""));
					return null;
				});
	}
}
