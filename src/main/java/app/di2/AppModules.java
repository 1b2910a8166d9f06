/*
 * Builds the dependency graph for the app's network layer and route colours, and starts a
 * process-wide Koin container with it. startKoin binds the application as the Android Context and
 * loads both modules. Each module body adds single definitions whose factory classes the container
 * calls to build each instance. Resolution runs OkHttpClient, then Retrofit, then
 * TramTrackerApiService, and RouteColorManager needs that service plus the Context, so a
 * RouteColorManager lookup pulls in the whole chain. The definitions can only reach each other
 * because both modules are loaded into the same application.
 */
package app.di2;

import android.content.Context;

import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.webserviceinteraction.RouteColorManager;
import com.garlenix.tramtracker.webserviceinteraction.TramTrackerApiService;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import okhttp3.OkHttpClient;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Definitions;
import org.koin.core.definition.Options;
import org.koin.core.module.Module;
import org.koin.core.module.ModuleKt;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AppModules {
    /**
     * Built once when the class loads; module() runs RouteColorModule.INSTANCE against the new
     * Module, which adds its definition.
     */
    public static final Module routeColorModule = org.koin.dsl.ModuleKt.module(false, false, RouteColorModule.INSTANCE);
    /**
     * Same construction as routeColorModule, with NetworkModule.INSTANCE adding three definitions.
     */
    public static final Module networkModule = org.koin.dsl.ModuleKt.module(false, false, NetworkModule.INSTANCE);

    /**
     * Registers both modules with the global context, so every later global lookup resolves
     * against this container and the application passed here.
     */
    public static final void startKoin(final MainApplication app) {
        Intrinsics.checkNotNullParameter(app, "myApplication");
        final class KoinSetup extends Lambda implements Function1 {
            KoinSetup() {
                super(1);
            }

            public final void invoke(KoinApplication koinConfig) {
                Intrinsics.checkNotNullParameter(koinConfig, "$this$startKoin");
                // Binds the application as the Context that RouteColorFactory resolves; without it
                // the RouteColorManager lookup has no Context to find.
                KoinExtKt.androidContext(koinConfig, app);
                // Both modules go in together because RouteColorManager's factory resolves
                // TramTrackerApiService, which only networkModule defines.
                koinConfig.modules(CollectionsKt.listOf(new Module[]{routeColorModule, networkModule}));
            }

            @Override
            public Object invoke(Object o) {
                invoke((KoinApplication) o);
                return Unit.INSTANCE;
            }
        }
        GlobalContextExtKt.startKoin(GlobalContext.INSTANCE, new KoinSetup());
    }

    /**
     * Module body for routeColorModule; it holds no state, so the shared INSTANCE serves every
     * call.
     */
    static final class RouteColorModule extends Lambda implements Function1 {
        public static final RouteColorModule INSTANCE = new RouteColorModule();

        RouteColorModule() {
            super(1);
        }

        public final void declareRouteColorManager(Module module) {
            Intrinsics.checkNotNullParameter(module, "$this$module");
            // The definition has no qualifier (null), no extra bound types (empty list) and
            // all-false options, and is tied to the module's root scope; addDefinition then stores
            // it in the module's definition set.
            RouteColorFactory factory = RouteColorFactory.INSTANCE;
            // Declared as a single, like the network definitions.
            BeanDefinition definition = Definitions.INSTANCE.createSingle(Reflection.getOrCreateKotlinClass(RouteColorManager.class), null, factory,
                    new Options(false, false, false), Collections.emptyList(), module.getRootScope());
            ModuleKt.addDefinition(module.getDefinitions(), definition);
        }

        @Override
        public Object invoke(Object o) {
            declareRouteColorManager((Module) o);
            return Unit.INSTANCE;
        }

        /**
         * Factory the container calls with the resolving scope and definition parameters to build
         * RouteColorManager.
         */
        static final class RouteColorFactory extends Lambda implements Function2 {
            public static final RouteColorFactory INSTANCE = new RouteColorFactory();

            RouteColorFactory() {
                super(2);
            }

            /**
             * The params are ignored; both dependencies come from the same scope, so the API
             * service is the networkModule single and the Context is the application bound in
             * startKoin, and a missing one makes this lookup fail.
             */
            public final RouteColorManager createRouteColorManager(Scope scope, DefinitionParameters params) {
                Intrinsics.checkNotNullParameter(scope, "$this$single");
                Intrinsics.checkNotNullParameter(params, "it");
                Object apiService = scope.get(Reflection.getOrCreateKotlinClass(TramTrackerApiService.class), null, null);
                Object context = scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
                return new RouteColorManager((TramTrackerApiService) apiService, (Context) context);
            }

            @Override
            public Object invoke(Object scope, Object params) {
                return createRouteColorManager((Scope) scope, (DefinitionParameters) params);
            }
        }
    }

    /**
     * Module body for networkModule, adding the definitions for the client, Retrofit and the API
     * service.
     */
    static final class NetworkModule extends Lambda implements Function1 {
        public static final NetworkModule INSTANCE = new NetworkModule();

        NetworkModule() {
            super(1);
        }

        /**
         * Definition order does not matter: each factory fetches its dependency from the scope
         * only when it runs, after all definitions are registered.
         */
        public final void declareNetworkModules(Module module) {
            Intrinsics.checkNotNullParameter(module, "$this$module");
            OkHttpClientFactory okHttpClientFactory = OkHttpClientFactory.INSTANCE;
            // All three network definitions are singles.
            BeanDefinition definition = Definitions.INSTANCE.createSingle(Reflection.getOrCreateKotlinClass(OkHttpClient.class), null, okHttpClientFactory,
                    new Options(false, false, false), Collections.emptyList(), module.getRootScope());
            ModuleKt.addDefinition(module.getDefinitions(), definition);
            RetrofitFactory retrofitFactory = RetrofitFactory.INSTANCE;
            BeanDefinition retrofitDefinition = Definitions.INSTANCE.createSingle(Reflection.getOrCreateKotlinClass(Retrofit.class), null, retrofitFactory,
                    new Options(false, false, false), Collections.emptyList(), module.getRootScope());
            ModuleKt.addDefinition(module.getDefinitions(), retrofitDefinition);
            ApiServiceFactory apiServiceFactory = ApiServiceFactory.INSTANCE;
            BeanDefinition apiServiceDefinition = Definitions.INSTANCE.createSingle(Reflection.getOrCreateKotlinClass(TramTrackerApiService.class), null, apiServiceFactory,
                    new Options(false, false, false), Collections.emptyList(), module.getRootScope());
            ModuleKt.addDefinition(module.getDefinitions(), apiServiceDefinition);
        }

        @Override
        public Object invoke(Object o) {
            declareNetworkModules((Module) o);
            return Unit.INSTANCE;
        }

        private static OkHttpClient createOkHttpClient() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The only client setting made here is 30 seconds, passed to the builder.
            return builder.connectTimeout(30L, TimeUnit.SECONDS).build();
        }

        private static Retrofit createRetrofit(OkHttpClient httpClient) {
            // MainApplication.legacyServiceBaseUrl is read when this instance is built, so it must be set before
            // the first TramTrackerApiService lookup. The client passed in is the one resolved
            // from the container.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(MainApplication.legacyServiceBaseUrl).addConverterFactory(GsonConverterFactory.create()).client(httpClient).build();
            // Throws if the builder returned null rather than passing null on to the container.
            Intrinsics.checkNotNullExpressionValue(retrofit, "Builder()\n              \u2026\n                .build()");
            return retrofit;
        }

        private static TramTrackerApiService createApiService(Retrofit retrofit) {
            // Retrofit generates an implementation of the interface that uses this instance's base
            // URL, Gson converter and client.
            Object service = retrofit.create(TramTrackerApiService.class);
            Intrinsics.checkNotNullExpressionValue(service, "retrofit.create(TramTrackerApiService::class.java)");
            return (TramTrackerApiService) service;
        }

        static final class OkHttpClientFactory extends Lambda implements Function2 {
            public static final OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

            OkHttpClientFactory() {
                super(2);
            }

            /**
             * Scope and params are unused; because the definition is a single, the container keeps
             * the one client this builds.
             */
            public final OkHttpClient createHttpClient(Scope scope, DefinitionParameters params) {
                Intrinsics.checkNotNullParameter(scope, "$this$single");
                Intrinsics.checkNotNullParameter(params, "it");
                return NetworkModule.createOkHttpClient();
            }

            @Override
            public Object invoke(Object scope, Object params) {
                return createHttpClient((Scope) scope, (DefinitionParameters) params);
            }
        }

        static final class RetrofitFactory extends Lambda implements Function2 {
            public static final RetrofitFactory INSTANCE = new RetrofitFactory();

            RetrofitFactory() {
                super(2);
            }

            public final Retrofit createRetrofit(Scope scope, DefinitionParameters params) {
                Intrinsics.checkNotNullParameter(scope, "$this$single");
                Intrinsics.checkNotNullParameter(params, "it");
                // Taking the client from the scope rather than building one keeps a single shared
                // OkHttpClient.
                Object client = scope.get(Reflection.getOrCreateKotlinClass(OkHttpClient.class), null, null);
                return NetworkModule.createRetrofit((OkHttpClient) client);
            }

            @Override
            public Object invoke(Object scope, Object params) {
                return createRetrofit((Scope) scope, (DefinitionParameters) params);
            }
        }

        static final class ApiServiceFactory extends Lambda implements Function2 {
            public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

            ApiServiceFactory() {
                super(2);
            }

            public final TramTrackerApiService createApiService(Scope scope, DefinitionParameters params) {
                Intrinsics.checkNotNullParameter(scope, "$this$single");
                Intrinsics.checkNotNullParameter(params, "it");
                // Uses the Retrofit single, so the service inherits its base URL, Gson converter
                // and 30-second connect timeout.
                Object retrofit = scope.get(Reflection.getOrCreateKotlinClass(Retrofit.class), null, null);
                return NetworkModule.createApiService((Retrofit) retrofit);
            }

            @Override
            public Object invoke(Object scope, Object params) {
                return createApiService((Scope) scope, (DefinitionParameters) params);
            }
        }
    }
}
