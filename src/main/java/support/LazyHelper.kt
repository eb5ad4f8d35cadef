package support

typealias LazyHelper = app.taxi.support.LazyFactory
