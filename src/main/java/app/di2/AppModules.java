package app.di2;

import C2.z_2;

import a3.b_2;
import a3.c_2;
import a3.d_2;
import a3.e_2;

import android.content.Context;

import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;
import com.garlenix.tramtracker.webserviceinteraction.TramTrackerApiService;

import h2.t_2;

import java.util.concurrent.TimeUnit;

import m3.u_2;

import s2.l_2;
import s2.p_2;

import t2.i_2;
import t2.j_2;
import t2.q_2;

public abstract class AppModules {
    /**
     * Both modules are built once, when the class loads, and are only used by startKoin below.
     */
    public static final e3.a_2 routeColorModule = k3.a_2.b(false, false, RouteColorModule.INSTANCE, 3, null);
    public static final e3.a_2 networkModule = k3.a_2.b(false, false, NetworkModule.INSTANCE, 3, null);

    /**
     * Call this once with the application object. RouteColorFactory looks up a Context from the
     * scope, so a Context must be registered before a RouteColorManager is first requested.
     */
    public static final void startKoin(final MainApplication app) {
        i_2.f(app, "myApplication");
        final class KoinSetup extends j_2 implements l_2 {
            KoinSetup() {
                super(1);
            }

            public final void invoke(Y2.b_2 koinConfig) {
                i_2.f(koinConfig, "$this$startKoin");
                X2.a_2.a(koinConfig, app);
                // Both modules must be loaded together. RouteColorManager needs the
                // TramTrackerApiService that networkModule declares.
                koinConfig.g(i2.j_2.h(new e3.a_2[]{routeColorModule, networkModule}));
            }

            @Override
            public Object j(Object o) {
                invoke((Y2.b_2) o);
                return t_2.a;
            }
        }
        Z2.b_2.a(new KoinSetup());
    }

    static final class RouteColorModule extends j_2 implements l_2 {
        public static final RouteColorModule INSTANCE = new RouteColorModule();

        RouteColorModule() {
            super(1);
        }

        public final void declareRouteColorManager(e3.a_2 module) {
            i_2.f(module, "$this$module");
            RouteColorFactory name = RouteColorFactory.INSTANCE;
            c_2 companion = c_2.a;
            // Declared with kind Single, like the network definitions.
            d_2 kind = d_2.Single;
            b_2 definition = new b_2(null, null, q_2.a(RouteColorManager.class));
            definition.k(name);
            definition.l(kind);
            module.a(definition, new e_2(false, false));
        }

        @Override
        public Object j(Object o) {
            declareRouteColorManager((e3.a_2) o);
            return t_2.a;
        }

        static final class RouteColorFactory extends j_2 implements p_2 {
            public static final RouteColorFactory INSTANCE = new RouteColorFactory();

            RouteColorFactory() {
                super(2);
            }

            public final RouteColorManager createRouteColorManager(i3.a_2 scope, f3.a_2 params) {
                i_2.f(scope, "$this$single");
                i_2.f(params, "it");
                // Lookups go by class with no qualifier, so each of these types needs exactly one
                // matching definition in the loaded modules.
                Object apiService = scope.e(q_2.a(TramTrackerApiService.class), null, null);
                Object context = scope.e(q_2.a(Context.class), null, null);
                return new RouteColorManager((TramTrackerApiService) apiService, (Context) context);
            }

            @Override
            public Object g(Object scope, Object params) {
                return createRouteColorManager((i3.a_2) scope, (f3.a_2) params);
            }
        }
    }

    static final class NetworkModule extends j_2 implements l_2 {
        public static final NetworkModule INSTANCE = new NetworkModule();

        NetworkModule() {
            super(1);
        }

        public final void declareNetworkModules(e3.a_2 module) {
            i_2.f(module, "$this$module");
            OkHttpClientFactory name = OkHttpClientFactory.INSTANCE;
            c_2 companion = c_2.a;
            // One kind value is reused for all three network definitions.
            d_2 kind = d_2.Single;
            b_2 definition = new b_2(null, null, q_2.a(z_2.class));
            definition.k(name);
            definition.l(kind);
            module.a(definition, new e_2(false, false));
            // Each network definition resolves the one before it by type: the client is passed to
            // the Retrofit builder, and that Retrofit instance creates the API service.
            RetrofitFactory name2 = RetrofitFactory.INSTANCE;
            b_2 definition2 = new b_2(null, null, q_2.a(u_2.class));
            definition2.k(name2);
            definition2.l(kind);
            module.a(definition2, new e_2(false, false));
            ApiServiceFactory name3 = ApiServiceFactory.INSTANCE;
            b_2 definition3 = new b_2(null, null, q_2.a(TramTrackerApiService.class));
            definition3.k(name3);
            definition3.l(kind);
            module.a(definition3, new e_2(false, false));
        }

        @Override
        public Object j(Object o) {
            declareNetworkModules((e3.a_2) o);
            return t_2.a;
        }

        private static z_2 createOkHttpClient() {
            z_2.a_2 builder = new z_2.a_2();
            // The only client setting made here is 30 seconds, passed to b.
            return builder.b(30L, TimeUnit.SECONDS).a();
        }

        private static u_2 createRetrofit(z_2 httpClient2) {
            // MainApplication.apiKey is read when this instance is built, so it must be set before
            // the first TramTrackerApiService lookup. The client passed in is the one resolved
            // from the container.
            u_2 retrofit = new u_2.b_2().c(MainApplication.apiKey).a(n3.a_2.f()).f(httpClient2).d();
            i_2.e(retrofit, "Builder()\n              \u2026\n                .build()");
            return retrofit;
        }

        private static TramTrackerApiService createApiService(u_2 retrofit) {
            Object service = retrofit.b(TramTrackerApiService.class);
            i_2.e(service, "retrofit.create(TramTrackerApiService::class.java)");
            return (TramTrackerApiService) service;
        }

        static final class OkHttpClientFactory extends j_2 implements p_2 {
            public static final OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

            OkHttpClientFactory() {
                super(2);
            }

            public final z_2 createHttpClient(i3.a_2 scope, f3.a_2 params) {
                i_2.f(scope, "$this$single");
                i_2.f(params, "it");
                return NetworkModule.createOkHttpClient();
            }

            @Override
            public Object g(Object scope, Object params) {
                return createHttpClient((i3.a_2) scope, (f3.a_2) params);
            }
        }

        static final class RetrofitFactory extends j_2 implements p_2 {
            public static final RetrofitFactory INSTANCE = new RetrofitFactory();

            RetrofitFactory() {
                super(2);
            }

            public final u_2 createRetrofit(i3.a_2 scope, f3.a_2 params) {
                i_2.f(scope, "$this$single");
                i_2.f(params, "it");
                Object client = scope.e(q_2.a(z_2.class), null, null);
                return NetworkModule.createRetrofit((z_2) client);
            }

            @Override
            public Object g(Object scope, Object params) {
                return createRetrofit((i3.a_2) scope, (f3.a_2) params);
            }
        }

        static final class ApiServiceFactory extends j_2 implements p_2 {
            public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

            ApiServiceFactory() {
                super(2);
            }

            public final TramTrackerApiService createApiService(i3.a_2 scope, f3.a_2 params) {
                i_2.f(scope, "$this$single");
                i_2.f(params, "it");
                Object retrofit = scope.e(q_2.a(u_2.class), null, null);
                return NetworkModule.createApiService((u_2) retrofit);
            }

            @Override
            public Object g(Object scope, Object params) {
                return createApiService((i3.a_2) scope, (f3.a_2) params);
            }
        }
    }
}
